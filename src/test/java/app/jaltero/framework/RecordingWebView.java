/*
 * Stands in for Robolectric's WebView shadow and records each evaluateJavascript script in order
 * before the usual shadow behaviour runs.
 */
package app.jaltero.framework;

import android.webkit.ValueCallback;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Keeps every script a web view evaluates: what reaches the page. */
@Implements(WebView.class)
public class RecordingWebView extends ShadowWebView {
    /**
     * Copy-on-write, so scripts added from other threads don't disturb a copy being taken.
     */
    public final List<String> scripts = new CopyOnWriteArrayList<>();

    @Implementation
    @Override
    protected void evaluateJavascript(String script, ValueCallback<String> callback) {
        scripts.add(script);
        super.evaluateJavascript(script, callback);
    }
}
