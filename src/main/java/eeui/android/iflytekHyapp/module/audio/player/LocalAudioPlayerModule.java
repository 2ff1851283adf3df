/*
 * Weex module that lets JS play local audio, stop one path, or stop everything. On the first play
 * it builds a single MultiAudioPlayerController from the Weex instance's context, then leaves
 * player lookup and reuse to that controller. A stop call made before any play only logs and
 * returns.
 */
package eeui.android.iflytekHyapp.module.audio.player;

import android.util.Log;

import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

public class LocalAudioPlayerModule extends WXModule {
    public static final String TAG = "LocalAudioPlayer";
    /**
     * Null until the first play that finds mWXSDKInstance attached; stop and stopRepeat check for
     * null and return early.
     */
    private MultiAudioPlayerController mController;

    /**
     * 播放音频
     *
     * @param url       文件缓存地址
     * @param loopCount 循环次数
     * @param callback  播放状态回调
     */
    @JSMethod
    public void playLocalAudio(String url, int loopCount, JSCallback callback) {
        boolean controllerExist = createControllerIfNotExit();
        if (!controllerExist) {
            Log.e(TAG, "playLocalAudio: mWXSDKInstance is null");
            return;
        }
        // Each call registers a player under url; playing the same url again stops and releases
        // the earlier player for it.
        final ILocalAudioPlayer audioPlayer = mController.createPlayer(url);
        if (audioPlayer == null) {
            Log.e(TAG, "play: get Local Audio player Error");
            return;
        }
        // loopCount must be at least 1, or ExoPlayerImpl throws a RuntimeException to the JS
        // caller.
        audioPlayer.play(url, loopCount, callback);
    }

    /**
     * playLocalAudio的别名
     *
     * @param url       文件缓存地址
     * @param loopCount 循环次数
     * @param callback  播放状态回调
     */
    @JSMethod
    public void playAudio(String url, int loopCount, JSCallback callback) {
        playLocalAudio(url, loopCount, callback);
    }

    @JSMethod
    public void stop(String filePath) {
        if (mController == null) {
            Log.e(TAG, "stop: mController is null,return:" + filePath);
            return;
        }
        // remove already puts the player back in the pool; the stop and release calls here leave
        // it idle, and its next play builds a new ExoPlayer.
        final ILocalAudioPlayer remove = mController.remove(filePath);
        if (remove == null) {
            Log.i(TAG, "stop FIND PLAYER ERROR: " + filePath);
            return;
        }
        remove.stop();
        remove.release();
    }

    /**
     * 停止播放音频
     */
    @JSMethod
    public void stopRepeat() {
        if (mController == null) {
            Log.e(TAG, "stopRepeat: mController is null,return");
            return;
        }
        // The controller itself is kept, so a later play gets a new player from the factory.
        mController.release();
    }


    @JSMethod
    public void releasePlayer(){
        stopRepeat();
    }

    /**
     * 延迟初始化充分保证sdkInstance已经存在
     *
     * @return 播放控制器是否创建过
     */
    private synchronized boolean createControllerIfNotExit() {
        if (mController != null) {
            return true;
        }
        if (mWXSDKInstance == null) {
            return false;
        }
        mController = new MultiAudioPlayerController(mWXSDKInstance.getContext());
        return true;
    }
}
