/*
 * Polls CustomAudioManager every 500 ms on a background thread while recording, and streams volume
 * and recorded length to one AudioCallback. startListenering sets up a looper shared by all
 * instances and runs the first check at once. Each check either reports volume and voiceLen with
 * last argument 1 and queues the next, or, once the manager's state is no longer 1, sends one
 * final reply chosen by the error code that RecordManager stored through setErrorCode. The empty
 * closing reply is always posted to the worker thread rather than sent directly.
 */
package eeui.android.iflytekHyapp.module.audio.listener;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import app.jaltero.framework.message.bridge.ErrorMessage;

import com.iflytek.logcatView.LogUtils;

import eeui.android.iflytekHyapp.module.audio.AudioCallback;
import eeui.android.iflytekHyapp.module.audio.AudioSysCode;
import eeui.android.iflytekHyapp.module.audio.ErrStateException;
import eeui.android.iflytekHyapp.module.audio.IAudioListener;
import eeui.android.iflytekHyapp.module.audio.handler.CustomAudioManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 录音器数据事件监听
 */

public class RecordListener implements IAudioListener {

    /**
     * Created by the first startListenering call of any instance and shared by all of them.
     */
    private static Looper sLooper;
    private Handler mWorkerThreadHandler = null;
    private AudioCallback mRecordingCallback;
    /**
     * Read on each check for state, volume and recorded position.
     */
    private CustomAudioManager mAudioManager = null;
    /**
     * Set by RecordManager.handleFailed for failures from state 1; 0 means the recorder left state
     * 1 without an error.
     */
    private int mError = 0;
    private boolean isListenering = false;
    private static final String PARAM_VOICE_POSITION = "voiceLen";
    private static final String PARAM_VOLUME = "volume";

    public RecordListener(AudioCallback recordingCallback, CustomAudioManager audioManager) {
        this.mRecordingCallback = recordingCallback;
        this.mAudioManager = audioManager;
    }

    //启动录音数据事件监听
    @Override
    public void startListenering() {
        //初始化looper
        synchronized (RecordListener.class) {
            if (sLooper == null) {
                HandlerThread handlerThread = new HandlerThread("RecordListener");
                handlerThread.start();
                sLooper = handlerThread.getLooper();
            }
        }
        mWorkerThreadHandler = new Handler(sLooper);
        isListenering = true;
        delayProcess(0);
    }

    /**
     * Queues a check only while listening, so stopListenering ends the loop even if a check is
     * running at that moment.
     */
    private void delayProcess(long delayMillis){
        if (isListenering) {
            mWorkerThreadHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    recording();
                }
            }, delayMillis);
        }
    }

    private void recording() {
        try {
            checkRecordingState();
            continuousCallback();
        } catch (ErrStateException e) { //捕捉异常，返回相应的异常事件状态码
            handleFailedState();
        }
    }

    // 不断返回当前录音的音量和时长
    private void continuousCallback() {
        if (mRecordingCallback != null && isListenering) {
            JSONObject params = new JSONObject();
            try {
                int volume = mAudioManager.getVoiceLevel(100);
                LogUtils.d("TAG","volume : "+volume);
                params.put(PARAM_VOLUME, volume);
                params.put(PARAM_VOICE_POSITION, mAudioManager.getCurrentPosition());
            } catch (JSONException e) {
                LogUtils.e(e);
            }
            // Last argument 1 marks a progress report; the next check runs 500 ms later.
            mRecordingCallback.callback(AudioCallback.EVENT_RECORD_LISTEN, 10000,  params.toString(), 1);
            delayProcess();
        }

    }

    // 校验当前录音状态
    private void checkRecordingState() throws ErrStateException {
        // State 1 is the only state treated as recording; any other state ends polling.
        int currentState = mAudioManager.getCurrentState();
        if (currentState != 1) {
            throw new ErrStateException("ErrorState:" + currentState);
        }
    }
    private void delayProcess(){
        delayProcess(500);
    }

    // 停止录音数据事件监听
    @Override
    public void stopListenering() {
        if (mWorkerThreadHandler != null) {
            isListenering = false;
            mWorkerThreadHandler.removeCallbacksAndMessages(null);
        }
        releaseCallback();
    }

    // 清空callback
    private void releaseCallback() {
        // Posted so the closing reply and the clearing happen on the worker thread, after any
        // check already running there. It is posted after stopListenering removes queued work, so
        // that removal does not cancel it.
        mWorkerThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                if(mRecordingCallback!=null){
                    mRecordingCallback.callback(AudioCallback.EVENT_RECORD_LISTEN, 10000, new JSONObject().toString(), 0);
                    mRecordingCallback = null;
                }
            }
        });
    }

    // 保存失败状态码
    @Override
    public void setErrorCode(int errCode) {
        this.mError = errCode;
    }

    /**
     * Copies the callback to a local before replying, then clears the field. Codes 1, 3 and 4 map
     * to 30001, RECORDER_IS_BUSY and PERMISSION_DENIED. Code 2 has no case here, so like any other
     * unlisted code it gives 99999 with "record error".
     */
    private void handleFailedState() {

        AudioCallback callback = mRecordingCallback;

        //callback已清空时直接返回
        if(callback ==null){
            return;
        }

        switch(mError){
            // No stored error means recording ended normally. The closing callback is queued and
            // clears the field itself once it has run.
            case 0:
                // 结束录音，清空callback
                releaseCallback();
                return;
            case 1:
                callback.callback(AudioCallback.EVENT_RECORD_LISTEN,30001,null,0);
                break;
            case 3:
                callback.callback(AudioCallback.EVENT_RECORD_LISTEN,AudioSysCode.RECORDER_IS_BUSY,null,0);
                break;
            case 4:
                callback.callback(AudioCallback.EVENT_RECORD_LISTEN,ErrorMessage.PERMISSION_DENIED,null,0);
                break;
            default:
                callback.callback(AudioCallback.EVENT_RECORD_LISTEN,99999,"record error",0);
                break;
        }

        mRecordingCallback = null;
    }
}
