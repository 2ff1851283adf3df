/*
 * Connects web pages to app broadcasts through the BroadcastWebViewModule singleton, with each
 * call queued on the WebView's UI thread. registBroadcast gives the singleton a wrapped callback
 * and the context; postMessage sends a string through it.
 */
package eeui.android.iflytekHyapp.module.web;

import app.jaltero.framework.extend.view.ExtendWebView;
import app.jaltero.framework.extend.view.webviewBridge.JsCallback;
import app.jaltero.framework.ui.eeui;

import eeui.android.iflytekHyapp.module.broadcast.BroadcastWebViewModule;

public class WebBroadcastModule {

    /**
     * 注册广播回调
     * @param webView ExtendWebView
     * @param jsCallback JsCallback
     */
    public static void registBroadcast(ExtendWebView webView, JsCallback jsCallback) {
        webView.post(new Runnable() {
            @Override
            public void run() {
                BroadcastWebViewModule.getInstance().registBroadcast(eeui.MCallback(jsCallback), webView.getContext());
            }
        });
    }

    /**
     * 发送广播消息
     * @param message String
     * @param webView ExtendWebView
     * @param jsCallback JsCallback
     */
    public static void postMessage(String message, ExtendWebView webView, JsCallback jsCallback) {
        // jsCallback is not passed on, so this call sends the page no reply of its own.
        webView.post(new Runnable() {
            @Override
            public void run() {
                BroadcastWebViewModule.getInstance().postMessage(message);
            }
        });
    }
}
