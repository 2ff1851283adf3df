/*
 * Plays one local audio file at a time through a MediaPlayer and reports state changes and errors
 * to a single listener. startPlayback tears down any previous player first. It then checks that
 * the path is a regular file, prepares synchronously on the caller's thread and starts playback,
 * moving the state from 0 to 2. stopPlayback also runs on completion or on a player error; it
 * stops, resets and releases the player and returns the state to 0. Error code 1 means a missing
 * file, an I/O failure or a playback error, and code 2 means a rejected data source.
 */
package com.iflytek.mobilex.audioPlayer;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.text.TextUtils;

import com.iflytek.logcatView.LogUtils;
import com.iflytek.mobilex.OnStateChangedListener;

import java.io.File;
import java.io.IOException;

public class AudioPlayer implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    private static final String TAG = AudioPlayer.class.getSimpleName();
    private MediaPlayer mPlayer;
    /**
     * Playback state: 0 when idle, 2 while playing; after construction only setState changes it.
     */
    private int mState;
    private OnStateChangedListener mOnStateChangedListener;

    public AudioPlayer() {
        this.mPlayer = null;
        this.mState = 0;
        this.mOnStateChangedListener = null;
    }


    /**
     * 设置监听音频播放状态
     */
    public void setOnStateChangedListener(OnStateChangedListener listener) {
        this.mOnStateChangedListener = listener;
    }

    /**
     * 检测文件是否存在
     */
    private boolean checkFile(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return false;
        }
        final File file = new File(fileName);
        return file.isFile();
    }

    /**
     * 返回音频播放状态
     */
    public int getCurrentState() {
        return mState;
    }

    /**
     * Get the total duration of the file
     */
    public int getDuration() {
        if (mPlayer != null) {
            return mPlayer.getDuration();
        } else {
            return 0;
        }
    }

    /**
     * Returns current position of the file playback
     */
    public int getCurrentPosition() {
        if (mPlayer != null) {
            return mPlayer.getCurrentPosition();
        } else {
            return 0;
        }
    }

    /**
     * 开始播放音频
     *
     * @param audio 音频文件路径
     */
    public void startPlayback(String audio) {
        // Releases any earlier player first, so at most one MediaPlayer is held at a time.
        stopPlayback();
        if (!checkFile(audio)) {
            setError(1);
            return;
        }

        mPlayer = new MediaPlayer();

        try {
            mPlayer.setOnPreparedListener(null);
            mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mPlayer.setDataSource(audio);
            // Prepare is synchronous and blocks until the player is ready, so no prepared listener
            // is needed.
            mPlayer.prepare();
        } catch (IOException e) {
            LogUtils.e(TAG, e.getMessage(), e);
            e.printStackTrace();
            setError(1);
            mPlayer = null;
            return;
        } catch (IllegalArgumentException e) {
            LogUtils.e(TAG, e.getMessage(), e);
            e.printStackTrace();
            setError(2);
            mPlayer = null;
            return;
        }
        // Listeners are attached only after a successful prepare, so the setup failures above are
        // reported solely through setError.
        mPlayer.setOnCompletionListener(this);
        mPlayer.setOnErrorListener(this);
        mPlayer.start();
        setState(2);
    }

    /**
     * 停止播放音频
     */
    public void stopPlayback() {
        if (mPlayer == null) // we were not in playback
            return;

        try {
            mPlayer.stop();
        } catch (IllegalStateException e) {
            // A player in its error state cannot stop; reset() below still clears it.
        }
        mPlayer.reset();
        mPlayer.release();
        mPlayer = null;
        setState(0);
    }

    private void setState(int state) {
        // The listener is notified only on a real change and receives both the old and the new
        // state.
        if (state == mState)
            return;
        final int last = mState;
        this.mState = state;
        if (null != mOnStateChangedListener) {
            mOnStateChangedListener.onStateChanged(last, mState);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        stopPlayback();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        LogUtils.w(TAG, "Play onError");
        stopPlayback();

        setError(1);
        // Returning true tells MediaPlayer the error is handled, so it does not also call
        // onCompletion.
        return true;
    }

    /**
     * 出错处理
     *
     * @param error 错误码
     */
    private void setError(int error) {
        // Unlike the recorder's setError, this leaves the state unchanged; after onError it is
        // already 0 because stopPlayback ran first.
        int last = mState;
        LogUtils.w(TAG, "error:" + error);
        if (mOnStateChangedListener != null) {
            mOnStateChangedListener.onError(last, error);
        }

    }
}
