/*
 * Lets an ExtendWebView call VersionUpdateCBB for an update check, the local app version and an
 * APK download. Each static method posts a Runnable to the web view, so the VersionUpdateCBB call
 * runs later on that view's thread instead of the caller's. The JsCallback is wrapped by
 * eeui.MCallback before being passed on.
 */
package eeui.android.iflytekHyapp.module.update;

import app.jaltero.framework.extend.view.ExtendWebView;
import app.jaltero.framework.extend.view.webviewBridge.JsCallback;
import app.jaltero.framework.ui.eeui;

public class WebVersionUpdateModule {
    public static void checkVersionUpdate(final ExtendWebView webView, String data, String param, final JsCallback options) {
        webView.post(new Runnable() {
            @Override
            public void run() {
                // data and param are not forwarded; only the view's Context and the wrapped
                // callback reach checkUpdate.
                VersionUpdateCBB.getInstance().checkUpdate(webView.getContext(), eeui.MCallback(options));
            }
        });
    }
    // 本地版本号
    public static void getLocalAppVersion(final ExtendWebView eeuiWebView, final JsCallback options) {
        eeuiWebView.post(new Runnable() {
            @Override
            public void run() {
                VersionUpdateCBB.getInstance().getLocalAppVersion(
                        eeuiWebView.getContext(), eeui.MCallback(options));
            }
        });
    }
    // 下载apk
    public static void downloadApk(final ExtendWebView webView, String data, final JsCallback options) {
        webView.post(new Runnable() {
            @Override
            public void run() {
                // data is passed unchanged as the first argument of VersionUpdateCBB.downloadApk.
                VersionUpdateCBB.getInstance().downloadApk(data, eeui.MCallback(options), webView.getContext());
            }
        });
    }
}
