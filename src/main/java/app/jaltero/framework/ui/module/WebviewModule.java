/*
 * Static helpers that let a page drive an ExtendWebView: load URLs or HTML, toggle the progress
 * bar and scrolling, move through history, run page scripts and pass messages. No state is kept.
 * Navigation queries answer through eeui.HCallback with a boolean, while script results come back
 * as a map. Only the loading, display and script helpers skip a null view.
 */
package app.jaltero.framework.ui.module;

import android.text.TextUtils;

import app.jaltero.framework.extend.view.ExtendWebView;
import app.jaltero.framework.extend.view.webviewBridge.JsCallback;
import app.jaltero.framework.ui.eeui;

import com.taobao.weex.bridge.JSCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * 方法调用
 */
public class WebviewModule {

    public static void goBack(ExtendWebView webView) {
        // Delegates with no callback, so the outcome is not reported.
        goBack(webView, null);
    }

    public static void goForward(ExtendWebView webView) {
        goForward(webView, null);
    }

    public static void setUrl(ExtendWebView webView, String url) {
        if (webView != null) {
            webView.loadUrl(url);
        }
    }

    public static void setContent(ExtendWebView webView, String html) {
        if (webView != null) {
            // Wraps the fragment in a full document with UTF-8, a fixed non-zoomable device-width
            // viewport and the shared commonStyle CSS, using about:blank as the base URL.
            webView.loadDataWithBaseURL("about:blank", "<html><header><meta charset='utf-8'><meta name='viewport' content='width=device-width, initial-scale=1, maximum-scale=1, minimum-scale=1, user-scalable=no'><style type='text/css'>" + ExtendWebView.commonStyle() + "</style></header><body>" + html + "</body></html>", "text/html", "utf-8", null);
        }
    }

    public static void setProgressbarVisibility(ExtendWebView webView, boolean opt) {
        if (webView != null) {
            webView.setProgressbarVisibility(opt);
        }
    }

    public static void setScrollEnabled(ExtendWebView webView, boolean opt) {
        if (webView != null) {
            webView.setScrollContainer(opt);
            // Both scrollbars follow the same flag as the scroll-container setting.
            webView.setVerticalScrollBarEnabled(opt);
            webView.setHorizontalScrollBarEnabled(opt);
        }
    }

    public static void executeJsFunction(ExtendWebView webView, String name, String param, final JSCallback callback) {
        if (webView != null && !TextUtils.isEmpty(name)) {
            // Param is pasted in raw, so it must already be valid script; name show and param
            // 'a',1 give show('a',1). An empty name runs nothing and never calls back.
            webView.evaluateJavascript("javascript:" + name + "(" + param + ")", value -> {
                if (callback != null) {
                    Map<String, Object> returned = new HashMap<>();
                    // Value is the script result as the JSON string the WebView returns, stored
                    // under the key ret.
                    returned.put("ret", value);
                    callback.invoke(returned);
                }
            });
        }
    }

    public static void canGoBack(final ExtendWebView webView, final JsCallback callback) {
        if (callback != null) {
            boolean opt = webView.canGoBack();
            eeui.HCallback(callback, opt);
        }
    }

    public static void goBack(final ExtendWebView webView, final JsCallback callback) {
        // Stays false when there is no history to go back to, telling the caller that no
        // navigation happened.
        boolean opt = false;
        if (webView.canGoBack()) {
            webView.goBack();
            opt = true;
        }
        if (callback != null) {
            eeui.HCallback(callback, opt);
        }
    }

    public static void canGoForward(final ExtendWebView webView, final JsCallback callback) {
        if (callback != null) {
            boolean opt = webView.canGoForward();
            eeui.HCallback(callback, opt);
        }
    }

    public static void goForward(final ExtendWebView webView, final JsCallback callback) {
        boolean opt = false;
        if (webView.canGoForward()) {
            webView.goForward();
            opt = true;
        }
        if (callback != null) {
            eeui.HCallback(callback, opt);
        }
    }

    public static void sendMessage(final ExtendWebView webView, Object message) {
        webView.sendMessage(message);
    }
}
