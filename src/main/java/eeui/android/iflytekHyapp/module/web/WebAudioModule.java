/*
 * Exposes audio recording, playback and conversion to web pages. Each method queues one call on
 * the WebView's UI thread and returns at once. The queued call goes to the shared AudioWebModule
 * instance, and the JsCallback is wrapped with eeui.MCallback. Results therefore reach the page
 * through the callback, never as a return value. Recording and playback each have a start, a
 * listener and a stop call, all handled by the same instance.
 */
package eeui.android.iflytekHyapp.module.web;

import app.jaltero.framework.extend.view.ExtendWebView;
import app.jaltero.framework.extend.view.webviewBridge.JsCallback;
import app.jaltero.framework.ui.eeui;

import eeui.android.iflytekHyapp.module.web.prewebmodule.AudioWebModule;

public class WebAudioModule {

    /**
     * 开始录音
     */
    public static void startRecord(ExtendWebView webView, String audioFormat,
                                   String fileName, JsCallback jsCallback) {
        // View.post puts the Runnable on the main thread's queue, so the recorder is touched from
        // the UI thread and this method returns before recording starts.
        webView.post(new Runnable() {
            @Override
            public void run() {
                // The WebView's context is passed on because recording needs a Context; the audio
                // format and file name are forwarded unchanged.
                AudioWebModule.getInstance().startRecord(
                        audioFormat,
                        fileName,
                        eeui.MCallback(jsCallback),
                        webView.getContext()
                );
            }
        });
    }

    /**
     * 录制监听
     * @param webView WebView
     * @param jsCallback  JsCallback
     */
    public static void recordListener(ExtendWebView webView, JsCallback jsCallback) {
        // Registers the wrapped callback as the listener for recording events on the shared
        // instance.
        webView.post(new Runnable() {
            @Override
            public void run() {
                AudioWebModule.getInstance().
                        recordListener(
                                eeui.MCallback(jsCallback));
            }
        });
    }

    /**
     * 停止录音
     */
    public static void stopRecord(ExtendWebView webView,JsCallback jsCallback) {
        // Stopping goes to the same singleton that startRecord used, so it acts on the recording
        // that instance is holding.
        webView.post(new Runnable() {
            @Override
            public void run() {
                AudioWebModule.getInstance().
                        stopRecord(eeui.MCallback(jsCallback));
            }
        });
    }

    /**
     * 根据路径播放
     * @param webView WebView
     * @param filePath String
     * @param jsCallback  JsCallback
     */
    public static void playVoice(ExtendWebView webView, String filePath, app.jaltero.framework.extend.view.webviewBridge.JsCallback jsCallback) {
        // Plays the file at filePath, using the WebView's context.
        webView.post(new Runnable() {
            @Override
            public void run() {
                AudioWebModule.getInstance().
                        playVoice(
                                filePath,
                                eeui.MCallback(jsCallback),
                                webView.getContext());
            }
        });
    }

    /**
     * 播放监听
     * @param webView ExtendWebView
     * @param filePath  String
     * @param jsCallback JsCallback
     */
    public static void playListener(ExtendWebView webView, String filePath, JsCallback jsCallback) {
        // Attaches the listener for playback of filePath on the shared instance.
        webView.post(new Runnable() {
            @Override
            public void run() {
                AudioWebModule.getInstance().  playListener(
                        filePath,eeui.MCallback(jsCallback));
            }
        });
    }

    /**
     * 停止播放
     * @param webView ExtendWebView
     * @param jsCallback JsCallback
     */
    public static void stopVoice(ExtendWebView webView,JsCallback jsCallback) {
        // Stops playback on the same instance that playVoice used.
        webView.post(new Runnable() {
            @Override
            public void run() {
                AudioWebModule.getInstance().  stopVoice(eeui.MCallback(jsCallback));
            }
        });
    }

    /**
     * 格式转换
     * @param webView ExtendWebView
     * @param fileName String
     * @param audioFormat String
     * @param jsCallback JsCallback
     */
    public static void switchFormat(ExtendWebView webView, String fileName, String audioFormat, JsCallback jsCallback) {
        // Passes the file name, the target format and the context on; the converted result comes
        // back through the callback.
        webView.post(new Runnable() {
            @Override
            public void run() {
                AudioWebModule.getInstance().switchFormat(
                        fileName,
                        audioFormat,
                        eeui.MCallback(jsCallback),
                        webView.getContext()
                );
            }
        });
    }


    /**
     * pcm转mp3
     * @param webView WebView
     * @param sourceFile 资源路径（文件名）
     * @param jsCallback  JsCallback
     */
    public static void pcmToMp3(ExtendWebView webView, String sourceFile, JsCallback jsCallback) {
        // Unlike switchFormat, no Context is passed, only the source file and the callback.
        webView.post(new Runnable() {
            @Override
            public void run() {
                AudioWebModule.getInstance().pcmToMp3(sourceFile, eeui.MCallback(jsCallback));
            }
        });
    }

    /**
     * 播放数据库里面的数据
     * @param webView ExtendWebView
     * @param fileName String
     * @param paperCode String
     * @param salt String
     * @param sql String
     * @param jsCallback JsCallback
     */
    public static void playVoiceWithDbData(ExtendWebView webView, String fileName, String paperCode,
                                           String salt, String sql,
                                           JsCallback jsCallback) {
        // The parameters are passed on in order, but here the context comes before the callback,
        // unlike the other calls in this class.
        webView.post(new Runnable() {
            @Override
            public void run() {
                AudioWebModule.getInstance().playVoiceWithDbData(
                        fileName,
                        paperCode,
                        salt,
                        sql,
                        webView.getContext(),
                        eeui.MCallback(jsCallback));
            }
        });
    }
}
