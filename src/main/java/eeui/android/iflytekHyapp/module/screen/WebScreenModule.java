/*
 * Exposes ScreenCBB's screen helpers to pages inside an ExtendWebView, passing the view's context
 * and converting the web JsCallback through eeui.MCallback into the form ScreenCBB accepts.
 */
package eeui.android.iflytekHyapp.module.screen;

import app.jaltero.framework.extend.view.ExtendWebView;
import app.jaltero.framework.extend.view.webviewBridge.JsCallback;
import app.jaltero.framework.ui.eeui;

public class WebScreenModule {
    public static void keepScreenOn(ExtendWebView webView) {
        ScreenCBB.getInstance().keepScreenOn(webView.getContext());
    }
    public static void registSreenStatusReceiver(final ExtendWebView webView,final JsCallback jsCallback) {
        // Posted to the view's thread, so registration runs on the UI thread after the current
        // call returns.
        webView.post(new Runnable() {
            @Override
            public void run() {
                ScreenCBB.getInstance().registSreenStatusReceiver(webView.getContext(), eeui.MCallback(jsCallback));
            }
        });
    }
}
