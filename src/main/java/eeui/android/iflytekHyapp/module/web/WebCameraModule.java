/*
 * Opens the camera for a web page by queuing a call on the WebView's UI thread to CameraWebModule,
 * passing the save path, a wrapped callback and the WebView's context.
 */
package eeui.android.iflytekHyapp.module.web;

import app.jaltero.framework.extend.view.ExtendWebView;
import app.jaltero.framework.extend.view.webviewBridge.JsCallback;
import app.jaltero.framework.ui.eeui;

import eeui.android.iflytekHyapp.module.web.prewebmodule.CameraWebModule;

public class WebCameraModule {

    /**
     * Returns at once; the camera result comes back to the page through the callback.
     */
    public static void startCamera(ExtendWebView webView, String path, JsCallback jsCallback) {
        webView.post(new Runnable() {
            @Override
            public void run() {
                CameraWebModule.getInstance().startCamera(
                        path,
                        eeui.MCallback(jsCallback),
                        webView.getContext()
                );
            }
        });
    }

}
