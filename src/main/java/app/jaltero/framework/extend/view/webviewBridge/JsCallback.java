package app.jaltero.framework.extend.view.webviewBridge;

import android.os.Looper;

import app.jaltero.framework.extend.view.ExtendWebView;

import com.alibaba.fastjson.JSON;

import java.lang.ref.WeakReference;

/**
 * A page function handed to a web module. apply(...) calls it in the page as
 * {@code eeuiCallback(id, value)}; it may be called once unless it is made permanent.
 */
public class JsCallback {

    /**
     * Weak, so a callback that a module keeps does not hold a closed page's view. apply then
     * throws instead.
     */
    private final WeakReference<ExtendWebView> webViewRef;
    private final String id;
    private boolean permanent;
    private boolean called;

    public JsCallback(ExtendWebView webView, String id) {
        this.webViewRef = new WeakReference<>(webView);
        this.id = id;
    }

    public void setPermanent(boolean permanent) {
        this.permanent = permanent;
    }

    /**
     * One argument reaches the page as itself, several as an array.
     */
    public void apply(Object... args) throws JsCallbackException {
        final ExtendWebView webView = webViewRef.get();
        if (webView == null) {
            throw new JsCallbackException("the web view of the callback is gone");
        }
        // Synchronized so two threads cannot both pass the once-only check.
        synchronized (this) {
            if (called && !permanent) {
                throw new JsCallbackException("the callback is not permanent and was called already");
            }
            called = true;
        }
        // Example: apply("x") sends "x", apply(1, 2) sends [1,2] and apply() sends [].
        Object value = args != null && args.length == 1 ? args[0] : args;
        final String script = "javascript:eeuiCallback(" + JSON.toJSONString(id) + "," + JSON.toJSONString(value) + ");";
        if (Looper.myLooper() == Looper.getMainLooper()) {
            // WebView calls belong on the main thread, hence the post from any other thread.
            webView.evaluateJavascript(script, null);
        } else {
            webView.post(() -> webView.evaluateJavascript(script, null));
        }
    }

    public static class JsCallbackException extends Exception {
        public JsCallbackException(String message) {
            super(message);
        }
    }
}
