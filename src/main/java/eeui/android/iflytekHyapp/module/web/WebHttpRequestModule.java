/*
 * Sends HTTP requests on behalf of web pages by queuing calls on the WebView's UI thread to the
 * HttpWebRequestModule singleton. Each JsCallback is wrapped with eeui.MCallback, and the
 * WebView's context is passed along, so the response reaches the page through the callback rather
 * than as a return value. There are two startRequest overloads: one takes a url and a body
 * separately, the other a single param string.
 */
package eeui.android.iflytekHyapp.module.web;

import app.jaltero.framework.extend.view.ExtendWebView;
import app.jaltero.framework.extend.view.webviewBridge.JsCallback;
import app.jaltero.framework.ui.eeui;

import eeui.android.iflytekHyapp.module.web.prewebmodule.HttpWebRequestModule;

public class WebHttpRequestModule {

    /**
     * Tag string that holds this class's name.
     */
    public static final String TAG  = "WebHttpRequestModule";

    /**
     * http请求
     * @param url
     * @param requestBody
     * @param jsCallback
     */
    public static void startRequest(ExtendWebView webView, String url, String requestBody, JsCallback jsCallback) {
        // The url and request body are forwarded unchanged along with the context.
        webView.post(new Runnable() {
            @Override
            public void run() {
                HttpWebRequestModule.getInstance().startRequest(
                        url,
                        requestBody,
                        eeui.MCallback(jsCallback),
                        webView.getContext()
                );
            }
        });
    }

    /**
     * This overload hands the whole request over as one string, param, leaving it to the singleton
     * to read.
     */
    public static void startRequest(ExtendWebView webView, String param, JsCallback jsCallback) {
        webView.post(new Runnable() {
            @Override
            public void run() {
                HttpWebRequestModule.getInstance().startRequest(
                        param,
                        eeui.MCallback(jsCallback),
                        webView.getContext());
            }
        });
    }

    /**
     * 网络请求
     * @param params
     * @param jsCallback
     */
    public static void appNetworkRequest(ExtendWebView webView, String params, JsCallback jsCallback) {
        // appNetworkRequest also takes a single params string and forwards it with the context.
        webView.post(new Runnable() {
            @Override
            public void run() {
                HttpWebRequestModule.getInstance().appNetworkRequest(
                        params,
                        eeui.MCallback(jsCallback),
                        webView.getContext());
            }
        });
    }
}
