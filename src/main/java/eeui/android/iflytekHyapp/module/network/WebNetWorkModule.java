/*
 * Static entry points for the web-view bridge that post each network query to the web view's
 * queue, so it runs on the UI thread. eeui.MCallback wraps the web callback in the form NetWorkCBB
 * takes.
 */
package eeui.android.iflytekHyapp.module.network;

import app.jaltero.framework.extend.view.ExtendWebView;
import app.jaltero.framework.extend.view.webviewBridge.JsCallback;
import app.jaltero.framework.ui.eeui;

public class WebNetWorkModule {

    public static void isOnline(ExtendWebView mWebView, JsCallback jsCallback) {
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                NetWorkCBB.getInstance().isOnline(eeui.MCallback(jsCallback));
            }
        });
    }

    public static void  isNetworkConnected(ExtendWebView mWebView, JsCallback jsCallback){
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                // The web view supplies the Context used to reach ConnectivityManager.
                NetWorkCBB.getInstance().isNetworkConnected(eeui.MCallback(jsCallback),mWebView.getContext());
            }
        });
    }
}
