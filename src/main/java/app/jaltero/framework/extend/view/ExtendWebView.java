/*
 * A WebView with JavaScript and DOM storage enabled, a thin progress bar along its top edge, and
 * itself registered as the page's bridge object. Calls arrive through call(), which runs the
 * module via WebCallBean on the main thread and returns its result to the page synchronously.
 * Results that come later go back to the page as script evaluations, through JsCallback or
 * sendMessage.
 */
package app.jaltero.framework.extend.view;

import android.content.Context;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import app.jaltero.framework.extend.bean.WebCallBean;

import com.alibaba.fastjson.JSON;

import java.util.concurrent.FutureTask;

/**
 * The web page view. A page calls a web module through {@code eeuiBridge.call(module, method,
 * argsJson)}; callbacks come back as {@code eeuiCallback(id, value)} and messages as
 * {@code eeuiMessage(value)}.
 */
public class ExtendWebView extends WebView {

    private static final String TAG = "ExtendWebView";
    public static final String BRIDGE_NAME = "eeuiBridge";

    private final ProgressBar progressBar;
    private boolean progressbarVisibility = true;

    public ExtendWebView(Context context) {
        super(context);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        // WebView takes absolute layout params: full width, 6 px high, at x 0 and y 0, so the bar
        // lies over the top edge of the page.
        addView(progressBar, new LayoutParams(LayoutParams.MATCH_PARENT, 6, 0, 0));
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                // The bar is shown only while loading is below 100 and the page has not turned it
                // off.
                progressBar.setVisibility(progressbarVisibility && newProgress < 100 ? View.VISIBLE : View.GONE);
            }
        });
        // From the page, only methods marked @JavascriptInterface are reachable, and here that is
        // just call().
        addJavascriptInterface(this, BRIDGE_NAME);
    }

    public static String commonStyle() {
        return "html,body{margin:0;padding:0;word-wrap:break-word;}img{max-width:100%;height:auto;}";
    }

    public void setProgressbarVisibility(boolean visibility) {
        progressbarVisibility = visibility;
        // Turning the bar back on shows nothing until the next progress change.
        if (!visibility) {
            progressBar.setVisibility(View.GONE);
        }
    }

    public void sendMessage(Object message) {
        // The message is embedded as JSON, so strings arrive quoted and maps arrive as object
        // literals.
        evaluateJavascript("javascript:eeuiMessage(" + JSON.toJSONString(message) + ");", null);
    }

    /**
     * The page's one entry. Runs the module on the main thread and answers its return value: a
     * String as it is, anything else as JSON, nothing as "".
     */
    @JavascriptInterface
    public String call(final String module, final String method, final String argsJson) {
        FutureTask<Object> task = new FutureTask<>(() -> WebCallBean.invoke(this, module, method, JSON.parseArray(argsJson)));
        // Bridge calls normally arrive on a WebView background thread; in that case the task is
        // posted to the main thread and get() blocks until it finishes. On the main thread the
        // task runs at once, because posting there and then waiting would never finish.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            post(task);
        }
        try {
            Object result = task.get();
            return result == null ? "" : result instanceof String ? (String) result : JSON.toJSONString(result);
        } catch (Exception e) {
            Log.e(TAG, "call " + module + "." + method, e);
            return "";
        }
    }
}
