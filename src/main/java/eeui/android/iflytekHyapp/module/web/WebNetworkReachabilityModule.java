/*
 * Gives web pages network-state checks by queuing calls on the WebView's UI thread to the
 * NetworkReachabilityWebModule singleton. The three query methods return their answers through a
 * wrapped JsCallback. setNoNetStr passes a url, method and data string with no callback.
 */
package eeui.android.iflytekHyapp.module.web;

import app.jaltero.framework.extend.view.ExtendWebView;
import app.jaltero.framework.extend.view.webviewBridge.JsCallback;
import app.jaltero.framework.ui.eeui;

import eeui.android.iflytekHyapp.module.web.prewebmodule.NetworkReachabilityWebModule;

public class WebNetworkReachabilityModule {

    /**
     * 是否在线
     * @param webView
     * @param jsCallback
     */
    public static void isOnline(ExtendWebView webView, JsCallback jsCallback) {
        // isOnline passes no Context, unlike the other two queries.
        webView.post(() -> NetworkReachabilityWebModule.getInstance().isOnline(eeui.MCallback(jsCallback)));
    }

    public static void isNetworkConnected(ExtendWebView webView, JsCallback jsCallback) {
        // Passes the WebView's context along with the wrapped callback.
        webView.post(() -> NetworkReachabilityWebModule.getInstance().isNetworkConnected(
                        eeui.MCallback(jsCallback),
                        webView.getContext()));
    }

    public static void getNetworkStatus(ExtendWebView webView, JsCallback jsCallback) {
        webView.post(() ->
                NetworkReachabilityWebModule.getInstance().getNetworkStatus(
                        eeui.MCallback(jsCallback),
                        webView.getContext()));
    }

    /**
     * There is no callback here, so the page gets no reply; the url, method and data are only
     * handed on with the context.
     */
    public static void setNoNetStr(ExtendWebView webView, String url, String method, String data) {
        webView.post(() -> NetworkReachabilityWebModule.getInstance().setNoNetStr(
                        url,
                        method,
                        data,
                        webView.getContext()));
    }

}
