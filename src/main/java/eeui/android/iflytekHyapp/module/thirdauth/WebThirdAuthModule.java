package eeui.android.iflytekHyapp.module.thirdauth;

import app.jaltero.framework.extend.view.ExtendWebView;
import app.jaltero.framework.extend.view.webviewBridge.JsCallback;
import app.jaltero.framework.ui.eeui;

public class WebThirdAuthModule {
    /**
     * The check runs inside webView.post, so it happens later on the view's thread and the JS
     * callback is wrapped by eeui.MCallback first.
     */
    public static void checkInstallWx(final ExtendWebView webView, final JsCallback jsCallback) {
        webView.post(new Runnable() {
            @Override
            public void run() {
                ThirdAuthCBB.getInstance().checkInstallWx(webView.getContext(), eeui.MCallback(jsCallback));
            }
        });
    }

    public static void checkApkExist(final ExtendWebView webView, final String packageName, final JsCallback jsCallback) {
        webView.post(new Runnable() {
            @Override
            public void run() {
                ThirdAuthCBB.getInstance().checkApkExist(webView.getContext(), packageName, eeui.MCallback(jsCallback));
            }
        });
    }
}
