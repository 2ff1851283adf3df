/*
 * Starts VideoActivity from a web page, asking it to begin playback straight away. The intent is
 * built and launched on the WebView's UI thread.
 */
package eeui.android.iflytekHyapp.module.web;

import android.content.Intent;

import app.jaltero.framework.extend.view.ExtendWebView;
import app.jaltero.framework.extend.view.webviewBridge.JsCallback;

import eeui.android.iflytekHyapp.module.video.VideoActivity;

public class WebVideoModule {

    /**
     * These values match VideoActivity's own URL, COVER_URL and TYPE keys; if the two sets differ,
     * the activity finds no extras.
     */
    public static final String COVER_URL = "coverUrl";
    public static final String TYPE = "type";
    public static final String URL = "url";

    public static void playVideo(ExtendWebView webView, String videoUrl, JsCallback callback) {
        webView.post(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                intent.setClass(webView.getContext(), VideoActivity.class);
                // NEW_TASK lets startActivity work when the WebView's context is not an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra(URL, videoUrl);
                // An empty cover makes VideoActivity skip loadCoverImage.
                intent.putExtra(COVER_URL, "");
                // "play" is the value that makes VideoActivity call startPlayLogic in onStart.
                intent.putExtra(TYPE, "play");
                webView.getContext().startActivity(intent);
            }
        });
    }
}
