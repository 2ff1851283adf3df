/*
 * Contract for every player implementation: play a URL a given number of times while reporting to
 * a JS callback, stop, release, report status and take a completion listener.
 */
package eeui.android.iflytekHyapp.module.audio.player;

import com.taobao.weex.bridge.JSCallback;

/**
 * @useage 播放器接口
 */
public interface ILocalAudioPlayer {
    void play(String url, int mLoopCount, JSCallback callback);
    void stop();
    void release();
    int getStatus();
    void setCompleteListener(CompleteListener completeListener);
}
