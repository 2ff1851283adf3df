/*
 * Process-wide singleton that records microphone audio into a uniquely named file under one
 * directory and reports state and errors to one listener. prepareAudio creates the directory if
 * needed and names the file with a random UUID plus the chosen format's extension. It then hands
 * the path to a new AudioTask, whose start opens the recorder and launches a background thread.
 * AudioTask calls back into setState and setError, so the listener may be notified from that
 * recording thread. release asks the task to stop, and cancel also deletes the file.
 */
package com.iflytek.mobilex.recorder;

import com.iflytek.logcatView.LogUtils;
import com.iflytek.mobilex.OnStateChangedListener;
import com.iflytek.mobilex.utils.FileUtils;

import java.io.File;
import java.util.UUID;

public class AudioManager {

    private static final String TAG = AudioManager.class.getSimpleName();

    /**
     * Created on the first getInstance call; later calls ignore their dir argument.
     */
    private static AudioManager mInstance;


    public enum AudioFormat {
        AAC,
        PCM,
        WAV,
        MP3;
    }

    private String mCurrentFilePath;

    private boolean isPrepared;
    private String mDir;

    private OnStateChangedListener mStateChangeListener;

    private AudioFormat mFormat;

    /**
     * Recorder state: 0 when idle, 1 once the task has started recording.
     */
    private int mState;

    private AudioTask mAudioTask;

    private AudioManager(String dir) {
        mFormat = AudioFormat.AAC;
        mState = 0;
        this.mDir = dir;
    }

    public String getCurrentFilePath() {
        return mCurrentFilePath;
    }

    /**
     * 判断采集到的录音文件是否为空
     *
     * @return true,文件为空 false,非空
     */
    public boolean isEmptyFile() {
        return FileUtils.isEmptyFile(mCurrentFilePath);
    }

    /**
     * 设置监听录音状态
     */
    public void setOnStateChangedListener(OnStateChangedListener listener) {
        this.mStateChangeListener = listener;
    }

    /**
     * 获得单例模式的AudioManager
     *
     * @param dir 音频文件保存根目录
     * @return AudioManager
     */
    public static AudioManager getInstance(String dir) {
        if (mInstance == null) {
            synchronized (AudioManager.class) {
                if (mInstance == null) {
                    mInstance = new AudioManager(dir);
                }
            }
        }
        return mInstance;
    }

    /**
     * 设置音频格式
     *
     * @param format 音频格式
     */
    public void setFormat(AudioFormat format) {
        this.mFormat = format;
    }

    /**
     * 准备录音
     */
    public void prepareAudio() {
        isPrepared = false;

        File dir = new File(mDir);
        if (!dir.exists()) {
            // If mkdirs fails, error 1 is raised and no file path or task is created.
            boolean preparedFlag = dir.mkdirs();
            if (!preparedFlag) {
                if (mStateChangeListener != null) {
                    setError(1);
                }
                return;
            }
        }

        String fileName = generateFileName();
        File file = new File(dir, fileName);
        mCurrentFilePath = file.getAbsolutePath();

        mAudioTask = new AudioTask(mCurrentFilePath, this);
        // start returns false only after the task has already reported error 2 or 4, so no further
        // error is raised here.
        boolean prepared = mAudioTask.start();
        if (prepared) {
            // 已经初始化
            setState(1);
            isPrepared = true;
        }
    }

    void setState(int state) {
        if (state == mState)
            return;
        final int last = mState;
        mState = state;
        if (null != mStateChangeListener) {
            mStateChangeListener.onStateChanged(last, mState);
        }
    }

    /**
     * 返回录音状态
     *
     * @return 录音状态
     */
    public int getCurrentState() {
        return mState;
    }

    /**
     * 返回录音时长,毫秒数
     *
     * @return 录音时长
     */
    public long getCurrentPosition() {
        return mAudioTask.getCurrentPosition();
    }

    void setError(int error) {
        int last = mState;
        // The state is reset to 0 before the listener hears the error, and the listener receives
        // the state that was held when the error occurred.
        setState(0);
        LogUtils.w(TAG, "error:" + error);
        if (mStateChangeListener != null) {
            mStateChangeListener.onError(last, error);
        }
    }

    /**
     * 生成随机音频文件名
     *
     * @return 音频文件名
     */
    private String generateFileName() {
        // For example, WAV gives a name ending in ".wav", which AudioTask later matches by suffix
        // to pick its encoding.
        return UUID.randomUUID().toString() + "." + mFormat.name().toLowerCase();
    }

    /**
     * 返回声音等级
     *
     * @param maxLevel ：最大声音等级
     * @return 当前声音等级
     */
    public int getVoiceLevel(int maxLevel) {
        if (isPrepared) {
            // Scales volume linearly so that 30 maps to maxLevel, capped at maxLevel; e.g. volume
            // 15 with maxLevel 7 gives 3.5, truncated to 3.
            return (int) Math.min((float) mAudioTask.getVolume() / 30f * (float) maxLevel, maxLevel);
        }
        return 0;
    }

    /**
     * 释放资源
     */
    public void release() {
        if (mAudioTask != null) {
            // This only clears the task's running flag; the thread finishes the file and closes
            // the recorder on its own.
            mAudioTask.stop();
        }
    }

    /**
     * 释放资源,关联文件从文件系统中清除
     */
    public void cancel() {
        // mCurrentFilePath is cleared so getCurrentFilePath returns null after the file is gone.
        release();
        if (mCurrentFilePath != null) {
            File file = new File(mCurrentFilePath);
            file.delete();
            mCurrentFilePath = null;
        }
    }
}
