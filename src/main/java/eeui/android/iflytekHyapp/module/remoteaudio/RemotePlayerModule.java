/*
 * Bridges page calls to the shared AudioPlayer and NotificationUtil singletons, looking both up
 * from the page's context on each call. Playback and the notification move together: starting
 * playback shows the notification, pause and resume flip its switch, and release cancels it, while
 * stopPlay leaves it showing. Each play call wraps its JSCallback in a new AudioPlayerListener,
 * which turns player events into JSON status messages sent with invokeAndKeepAlive, so one
 * callback fires many times.
 */
package eeui.android.iflytekHyapp.module.remoteaudio;

import android.content.Context;

import app.jaltero.framework.message.MessageCreater;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

import eeui.android.iflytekHyapp.module.remoteaudio.notification.NotificationBroadcast;
import eeui.android.iflytekHyapp.module.remoteaudio.notification.NotificationUtil;

/**
 * 网络音频：plays a network audio file through the shared AudioPlayer, with the ongoing notification
 * whose button reaches the page as "storyPlayStatusPause"/"storyPlayStatusPlay", and "storyPlayEnd"
 * when a file is played to its end. The play callback gets {"status": start, stop, buffering,
 * bufferingEnd, progress (with position and duration in ms), complete or error}.
 */
public class RemotePlayerModule extends WXModule {

    @JSMethod
    public void playNetMusic(String url, JSCallback jsCallback) {
        // A throw while starting is answered once with code 10002 and the exception message, and
        // the notification is then not shown.
        try {
            getPlayer().playNetMusic(url, listener(jsCallback));
            NotificationUtil.getInstance(getContext()).showNotification();
        } catch (Exception e) {
            jsCallback.invoke(MessageCreater.createInvokeMessage("10002", "调用异常", e.getMessage()));
        }
    }

    /**
     * progress is the fraction of the duration to start from.
     */
    @JSMethod
    public void playSeekTo(String url, float progress, JSCallback jsCallback) {
        try {
            // Failures get the same handling as in playNetMusic.
            getPlayer().playSeekTo(url, progress, listener(jsCallback));
            NotificationUtil.getInstance(getContext()).showNotification();
        } catch (Exception e) {
            jsCallback.invoke(MessageCreater.createInvokeMessage("10002", "调用异常", e.getMessage()));
        }
    }

    @JSMethod
    public void pausePlay() {
        getPlayer().pausePlay();
        // true marks the notification as paused; startPlay passes false.
        NotificationUtil.getInstance(getContext()).toggleSwitch(true);
    }

    @JSMethod
    public void startPlay() {
        getPlayer().startPlay();
        NotificationUtil.getInstance(getContext()).toggleSwitch(false);
    }

    @JSMethod
    public void seekTo(int position) {
        getPlayer().seekTo(position);
    }

    @JSMethod
    public void changeSpeed(float speed) {
        getPlayer().changeSpeed(speed);
    }

    /**
     * {"isPlaying", "position" and "duration" in ms, "buffered" in percent}
     */
    @JSMethod
    public void getPlayInfo(JSCallback jsCallback) {
        // Reads from the one player are serialized to a JSON string before wrapping.
        AudioPlayer player = getPlayer();
        JSONObject info = new JSONObject();
        info.put("isPlaying", player.isPlaying());
        info.put("position", player.getCurrentPosition());
        info.put("duration", player.getDuration());
        info.put("buffered", player.getBufferdPosition());
        jsCallback.invoke(MessageCreater.createInvokeMessage("10001", "调用成功", info.toJSONString()));
    }

    @JSMethod
    public void stopPlay() {
        // Stops playback but leaves the notification showing; releasePlayer is the call that also
        // removes it.
        getPlayer().onStopForMediaPlayer();
    }

    @JSMethod
    public void setNotificationText(String text) {
        // The text is set before showNotification, so the redraw uses it. Calling this shows the
        // notification even when nothing is playing.
        NotificationUtil.getInstance(getContext()).setText(text);
        NotificationUtil.getInstance(getContext()).showNotification();
    }

    @JSMethod
    public void releasePlayer() {
        getPlayer().releaseMediaPlayer();
        NotificationUtil.getInstance(getContext()).cancel();
    }

    private Context getContext() {
        return mWXSDKInstance.getContext();
    }

    /**
     * Looked up on each call rather than stored, so every module instance reaches the same player.
     */
    private AudioPlayer getPlayer() {
        return AudioPlayer.getInstance(getContext());
    }

    /**
     * Each listener holds the jsCallback of its own play call, so events go to the page that
     * started that playback.
     */
    private AudioPlayer.AudioPlayerListener listener(final JSCallback jsCallback) {
        return new AudioPlayer.AudioPlayerListener() {
            @Override
            public void onStart() {
                send("start");
            }

            @Override
            public void onStop() {
                send("stop");
            }

            @Override
            public void onBuffering(int percent) {
                // percent is dropped; the page learns only that buffering is happening.
                send("buffering");
            }

            @Override
            public void onBufferingEnd() {
                send("bufferingEnd");
            }

            @Override
            public void onError() {
                send("error");
            }

            // Sent without send() because it adds two fields, as in
            // {"status":"progress","position":1500,"duration":180000}.
            @Override
            public void onProcess(long position, long duration) {
                JSONObject progress = new JSONObject();
                progress.put("status", "progress");
                progress.put("position", position);
                progress.put("duration", duration);
                jsCallback.invokeAndKeepAlive(MessageCreater.createInvokeMessage("10001", "调用成功", progress.toJSONString()));
            }

            @Override
            public void playMusicComplete(int index) {
                send("complete");
                NotificationBroadcast.sendBroad();
            }

            // Each plain status goes out as {"status": ...} with code 10001 and keep-alive, so the
            // callback stays usable for the next event.
            private void send(String status) {
                JSONObject event = new JSONObject();
                event.put("status", status);
                jsCallback.invokeAndKeepAlive(MessageCreater.createInvokeMessage("10001", "调用成功", event.toJSONString()));
            }
        };
    }
}
