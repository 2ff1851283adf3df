/*
 * Adapts web-view bridge calls to the shared DeviceCBB. Each static method posts its work to the
 * given web view's message queue, so DeviceCBB runs on the thread that owns the view rather than
 * on the caller's thread. The MAC methods first wrap the web-view callback as a Weex-style
 * callback, while the status methods pass the web-view callback and context directly. Because both
 * status calls post to the same queue, they run in call order, and registerStatus must be posted
 * before unRegisterStatus.
 */
package eeui.android.iflytekHyapp.module.device;

import app.jaltero.framework.extend.view.ExtendWebView;
import app.jaltero.framework.extend.view.webviewBridge.JsCallback;
import app.jaltero.framework.ui.eeui;

import com.taobao.weex.bridge.JSCallback;

public class WebDeviceModule {
    public static void getMac(final ExtendWebView webView, final JsCallback jsCallback) {
        webView.post(new Runnable() {
            @Override
            public void run() {
                // eeui.MCallback converts the web-view callback to the JSCallback type DeviceCBB
                // expects; getMacAddress below does exactly the same.
                JSCallback callback = eeui.MCallback(jsCallback);
                DeviceCBB.getInstance().getMacAddress(callback);
            }
        });
    }

    public static void getMacAddress(final ExtendWebView webView, final JsCallback jsCallback) {
        webView.post(new Runnable() {
            @Override
            public void run() {
                JSCallback callback = eeui.MCallback(jsCallback);
                DeviceCBB.getInstance().getMacAddress(callback);
            }
        });
    }


    public static void registerStatus(final ExtendWebView webView, final JsCallback jsCallback) {
        webView.post(new Runnable() {
            @Override
            public void run() {
                // Registers against the web view's context, so unRegisterStatus must be given a
                // web view with the same context for the receiver to be found.
                DeviceCBB.getInstance().registerStatus(webView.getContext(), jsCallback);
            }
        });
    }

    public static void unRegisterStatus(final ExtendWebView webView) {
        webView.post(new Runnable() {
            @Override
            public void run() {
                DeviceCBB.getInstance().unRegisterStatus(webView.getContext());
            }
        });
    }


}
