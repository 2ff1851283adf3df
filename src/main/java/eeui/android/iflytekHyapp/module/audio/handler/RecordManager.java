/*
 * Drives one shared recorder through start, progress listening and stop, and turns the state
 * changes reported by CustomAudioManager into AudioCallback replies. A static state field holds 0
 * when idle, 1000 while a start waits, 2000 while a stop waits and 3000 while a RecordListener
 * polls progress; any other value is taken from the manager, and 1 is the state that answers a
 * start. Each public request checks and moves this state first and then calls the manager. Replies
 * come later through mStateChangeListener: a start is answered when the manager reaches 1, and a
 * stop is answered with the file path when it returns to 0. Failures from state 1 are handed to
 * the most recent RecordListener, which reports them when its poll sees the recorder leave state
 * 1.
 */
package eeui.android.iflytekHyapp.module.audio.handler;

import app.jaltero.framework.message.bridge.ErrorMessage;

import com.iflytek.logcatView.LogUtils;
import com.iflytek.mobilex.OnStateChangedListener;

import eeui.android.iflytekHyapp.module.audio.AudioCallback;
import eeui.android.iflytekHyapp.module.audio.AudioSysCode;
import eeui.android.iflytekHyapp.module.audio.IAudioHandler;
import eeui.android.iflytekHyapp.module.audio.listener.RecordListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 录音
 */

public class RecordManager  implements IAudioHandler {
    private final static String TAG = RecordManager.class.getSimpleName();
    /**
     * Created on the first getInstance call and returned by every later call.
     */
    private static RecordManager sInstance;
    /**
     * Bound to the default voice directory; every request and release goes through it, and its
     * state changes arrive in mStateChangeListener.
     */
    private CustomAudioManager mAudioManager;

    /**
     * Poller created by the latest listenRecording and kept after stopping, so stopRecord,
     * passiveStopRecord and errors from state 1 all reach the most recent one.
     */
    private RecordListener mRecordListener;
    /**
     * Answers a single start request; handleSuccess or handleFailed sets it back to null after
     * replying.
     */
    private AudioCallback mStartRecordCallback;
    /**
     * Set only by stopRecord and used when the recorder returns to state 0, so passiveStopRecord
     * gets no completion reply.
     */
    private AudioCallback mRecordDoneCallback;


    /**
     * Public so callers can compare it with the value returned by getState().
     */
    public final static int LISTEN_RECORDING = 3000;
    private final static String PARAM_FILE_PATH = "filePath";
    private final static int PREPARE_START_RECORD = 1000;
    private final static int PREPARE_STOP_RECORD = 2000;
    /**
     * Overwritten by every reported state change, so a pending 1000 or 2000 lasts only until the
     * manager's next report.
     */
    private static Integer mCurrentState = 0;

    //注册事件回调
    private OnStateChangedListener mStateChangeListener = new OnStateChangedListener() {

        // Stores the new state before deciding, then replies only if the state it replaces was a
        // pending start or stop. For example, 1000 followed by toState 1 answers the start
        // callback, while 3000 followed by toState 0 only updates the state.
        @Override
        public void onStateChanged(int fromState, int toState) {
            LogUtils.i(TAG, "onStateChange: FromState:" + fromState + "&ToState:" + toState);

            int lastState = mCurrentState;
            mCurrentState = toState;
            //只在点击开始和停止的时候检测状态
            if (lastState == PREPARE_START_RECORD || lastState == PREPARE_STOP_RECORD)
                handleSuccess(fromState, toState);
        }

        @Override
        public void onError(int fromState, int errCode) {
            LogUtils.i(TAG, "onError: FromState:" + fromState + "&Error:" + errCode);
            int lastState = mCurrentState;
            // A failure is reported only if a start is pending or recording is under way, listened
            // to or not. The state always goes back to 0, so a new start is accepted.
            if (lastState == PREPARE_START_RECORD || lastState == 1 || lastState == LISTEN_RECORDING)
                handleFailed(fromState, errCode);
            mCurrentState = 0;
        }
    };

    /**
     * Registers the listener in the constructor, before any request can reach the manager.
     */
    private RecordManager() {
        mAudioManager = CustomAudioManager.getInstance(AudioSysCode.DEFAULT_VOICE_DIR);
        mAudioManager.setOnStateChangedListener(mStateChangeListener);
    }

    public static RecordManager getInstance() {
        if (sInstance == null) {
            sInstance = new RecordManager();
        }
        return sInstance;
    }

    /**
     * Maps a name to the manager's format, ignoring case. An unknown name falls back to AAC, so
     * "m4a" records AAC, and a null name throws from toUpperCase.
     */
    public void setFormat(String format) {
        CustomAudioManager.AudioFormat fileFormat = CustomAudioManager.AudioFormat.AAC;
        switch (format.toUpperCase()) {
            case "PCM":
                fileFormat = CustomAudioManager.AudioFormat.PCM;
                break;
            case "AAC":
                fileFormat = CustomAudioManager.AudioFormat.AAC;
                break;
            case "WAV":
                fileFormat = CustomAudioManager.AudioFormat.WAV;
                break;
            case "MP3":
                fileFormat = CustomAudioManager.AudioFormat.MP3;
                break;
        }
        mAudioManager.setFormat(fileFormat);
    }


    /**
     * Returns the raw internal state, including the pending values 1000 and 2000 and the listening
     * value 3000.
     */
    @Override
    public int getState() {
        return mCurrentState;
    }

    /**
     * Accepts a start only when the state is 0; otherwise it replies RECORDER_IS_BUSY at once and
     * leaves the state as it is. An accepted start is answered later by mStateChangeListener, when
     * the manager reports state 1 or an error.
     */
    public void startRecord(AudioCallback callback, String dirPath, String fileName) {
        synchronized (mCurrentState) {
            if (mCurrentState != 0) {
                LogUtils.i(TAG,"START_RECORD_ERR_STATE:"+mCurrentState);
                callback.callback(AudioCallback.EVENT_RECORD, AudioSysCode.RECORDER_IS_BUSY, null, 0);
                return;
            }
            mCurrentState = PREPARE_START_RECORD;
        }
        // Stored before prepareAudio, so a reply triggered while the manager prepares already
        // finds it.
        mStartRecordCallback = callback;
        mAudioManager.prepareAudio(dirPath, fileName);
    }

    /**
     * Works like the directory-and-name variant, but passes the manager one full path.
     */
    public void startRecord(AudioCallback callback, String filePath) {
        synchronized (mCurrentState) {
            if (mCurrentState != 0) {
                LogUtils.i(TAG,"START_RECORD_ERR_STATE:"+mCurrentState);
                callback.callback(AudioCallback.EVENT_RECORD, AudioSysCode.RECORDER_IS_BUSY, null, 0);
                return;
            }
            mCurrentState = PREPARE_START_RECORD;
        }
        mStartRecordCallback = callback;
        mAudioManager.prepareAudio(filePath);
    }

    /**
     * Runs the same checks and leaves the file location to the manager, which was created with the
     * default voice directory.
     */
    public void startRecord(AudioCallback callback) {
        synchronized (mCurrentState) {
            if (mCurrentState != 0) {
                LogUtils.i(TAG,"START_RECORD_ERR_STATE:"+mCurrentState);
                callback.callback(AudioCallback.EVENT_RECORD, AudioSysCode.RECORDER_IS_BUSY, null, 0);
                return;
            }
            mCurrentState = PREPARE_START_RECORD;
        }
        mStartRecordCallback = callback;
        mAudioManager.prepareAudio();

    }

    /**
     * Polling is allowed only in state 1. State 3000 gets DUPLICATE_RECORD_LISTEN_TASK and any
     * other state gets RECORD_LISTEN_FOR_NOTHING; for example, a call while idle (0) gets the
     * latter.
     */
    public void listenRecording(AudioCallback callback) {
        synchronized (mCurrentState) {
            if (mCurrentState != 1) {
                LogUtils.i(TAG,"LISTEN_RECORD_ERR_STATE:"+mCurrentState);
                int errCode = mCurrentState == LISTEN_RECORDING ? AudioSysCode.DUPLICATE_RECORD_LISTEN_TASK : AudioSysCode.RECORD_LISTEN_FOR_NOTHING;
                callback.callback(AudioCallback.EVENT_RECORD_LISTEN, errCode, null, 0);
                return;
            }
            mCurrentState = LISTEN_RECORDING;
        }
        // Replaces the previous listener reference; progress reports reach this callback from the
        // listener's background thread.
        mRecordListener = new RecordListener(callback, mAudioManager);
        mRecordListener.startListenering();
    }


    /**
     * A stop is accepted in state 1 or 3000. A repeated stop in 2000 gets
     * DUPLICATE_RECORD_STOP_TASK, and any other state gets RECORD_HAS_STOPPED.
     */
    public void stopRecord(AudioCallback callback) {
        synchronized (mCurrentState) {
            if (mCurrentState != 1 && mCurrentState != LISTEN_RECORDING) {
                LogUtils.i(TAG,"STOP_RECORD_ERR_STATE:"+mCurrentState);
                int errCode = mCurrentState == PREPARE_STOP_RECORD ? AudioSysCode.DUPLICATE_RECORD_STOP_TASK : AudioSysCode.RECORD_HAS_STOPPED;
                callback.callback(AudioCallback.EVENT_RECORD_STOP, errCode, null, 0);
                return;
            }
            mCurrentState = PREPARE_STOP_RECORD;
        }
        //停止监听录音
        if (mRecordListener != null) {
            mRecordListener.stopListenering();
        }
        // Stored before release, so the return to state 0 that follows can deliver the file path.
        mRecordDoneCallback = callback;
        mAudioManager.release(); //录音结果在状态回调中返回
    }

    /**
     * Releases the recorder without changing the state or any callback.
     */
    public void release() {
        if (mAudioManager != null)
            mAudioManager.release();
    }

    /**
     * Stops polling and releases without storing a completion callback and without setting 2000.
     * When the recorder returns to 0, onStateChanged replies only if a start or stop was still
     * pending.
     */
    public void passiveStopRecord() {
        //停止监听录音
        if (mRecordListener != null) {
            mRecordListener.stopListenering();
        }
        mAudioManager.release(); //只释放资源，不设置录音完成回调
    }


    /**
     * toState 0 answers the stored stop with code 10000 and a filePath object; toState 1 answers
     * the start with 10000 and an empty object "{}". Every other state is ignored.
     */
    @Override
    public void handleSuccess(int fromState, int toState) {
        LogUtils.i(TAG, "RecordSuccess: FromState:" + fromState + "&ToState:" + toState);
        switch (toState) {
            case 0:
                // 录音完成回调
                if (mRecordDoneCallback != null) {
                    JSONObject params = new JSONObject();
                    try {
                        // If putting the path fails, the error is ignored and the reply carries an
                        // object without the path.
                        params.put(PARAM_FILE_PATH, mAudioManager.getCurrentFilePath());
                    } catch (JSONException e) {
                    }
                    // Set to null after replying, so a later return to 0 cannot answer the same
                    // stop again.
                    mRecordDoneCallback.callback(AudioCallback.EVENT_RECORD_STOP, 10000, params.toString(), 0);
                    mRecordDoneCallback = null;
                }
                break;
            case 1:
                JSONObject params = new JSONObject();
                mStartRecordCallback.callback(AudioCallback.EVENT_RECORD, 10000, params.toString(), 0);
                mStartRecordCallback = null;
                break;
        }
    }

    /**
     * Errors from state 0 answer the pending start: manager codes 1 to 4 map to 30001,
     * OPEN_RECORDER_FAIL, RECORDER_IS_BUSY and PERMISSION_DENIED, and any other code maps to 99999
     * with "record error". Errors from state 1 are only stored in the listener, which reports them
     * when its poll finds the recorder has left state 1.
     */
    @Override
    public void handleFailed(int fromState, int errCode) {
        LogUtils.i(TAG, "Record fail, fromState:" + fromState + ", errorCode:" + errCode);
        switch (fromState) {
            case 0:
                switch (errCode) {
                    case 1:
                        mStartRecordCallback.callback(AudioCallback.EVENT_RECORD, 30001, null, 0);
                        break;
                    case 2:
                        mStartRecordCallback.callback(AudioCallback.EVENT_RECORD, AudioSysCode.OPEN_RECORDER_FAIL, null, 0);
                        break;
                    case 3:
                        mStartRecordCallback.callback(AudioCallback.EVENT_RECORD, AudioSysCode.RECORDER_IS_BUSY, null, 0);
                        break;
                    case 4:
                        mStartRecordCallback.callback(AudioCallback.EVENT_RECORD, ErrorMessage.PERMISSION_DENIED, null, 0);
                        break;
                    default:
                        mStartRecordCallback.callback(AudioCallback.EVENT_RECORD, 99999, "record error", 0);
                        break;
                }
                mStartRecordCallback = null;
                break;
            case 1:

                if (mRecordListener != null)
                    mRecordListener.setErrorCode(errCode);
                break;
        }
    }

}
