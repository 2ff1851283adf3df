/*
 * Polls an AudioPlayer on a background thread and streams playback progress to one AudioCallback
 * until playback stops, fails or completes. startListenering sets up a looper shared by every
 * instance and posts a check that runs at once; the check reposts itself every 200 ms while the
 * player state is 2 and listening is on. Each progress report carries currentPosition and the
 * duration read at construction, with last argument 1. When the state is no longer 2,
 * handleFailedState sends one final report with last argument 0, chosen by the code stored through
 * setErrorCode. stopListenering and handleCompleteState also send a final report, from the
 * caller's thread.
 */
package eeui.android.iflytekHyapp.module.audio.listener;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.iflytek.mobilex.audioPlayer.AudioPlayer;

import eeui.android.iflytekHyapp.module.audio.AudioCallback;
import eeui.android.iflytekHyapp.module.audio.ErrStateException;
import eeui.android.iflytekHyapp.module.audio.IAudioListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 播放器数据事件监听
 */

public class PlayListener  implements IAudioListener {
    private static final String TAG = PlayListener.class.getSimpleName();
    /**
     * Created by the first startListenering call of any instance and reused by all later ones.
     */
    private static Looper sLooper;
    /**
     * Each instance has its own Handler on the shared looper, so removeCallbacksAndMessages in
     * stopListenering drops only this instance's pending checks.
     */
    private Handler mWorkerThreadHandler = null;
    /**
     * Gates reposting: once false, no new check is queued, though a check already running still
     * finishes.
     */
    private boolean isListenering = false;
    /**
     * Set to null after every final report, which stops continuousCallback and any later final
     * report from sending anything.
     */
    private AudioCallback mPlayingCallback;
    private AudioPlayer mPlayer;
    /**
     * Set through setErrorCode; 0 gives a normal final report instead of an error code.
     */
    private int mError = 0;
    /**
     * Read once from the player at construction and sent unchanged in every report.
     */
    private int mDuration = 0;

    private static final String PARAM_VOICE_POSITION = "currentPosition";
    private static final String PARAM_IS_COMPLETE ="isComplete";

    /**
     * Does not start polling; startListenering must be called for any report to be sent.
     */
    public PlayListener(AudioCallback callback, AudioPlayer player) {
        mPlayingCallback =callback;
        mPlayer = player;
        mDuration = player.getDuration();
        isListenering = false;
    }

    @Override
    public void startListenering() {
        //初始化looper
        synchronized (PlayListener.class) {
            if (sLooper == null) {
                HandlerThread handlerThread = new HandlerThread("PlayListener");
                handlerThread.start();
                sLooper = handlerThread.getLooper();
            }
        }
        mWorkerThreadHandler = new Handler(sLooper);
        isListenering = true;
        // Runs the first check at once on the worker thread.
        delayProcess(0);
    }

    /**
     * Queues a check only while listening, so a stop between checks ends the loop.
     */
    private void delayProcess(long delayMillis){
        if (isListenering) {
            mWorkerThreadHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    listenering();
                }
            }, delayMillis);
        }
    }

    private void delayProcess(){
        delayProcess(200);
    }

    /**
     * Any state other than 2 ends polling through handleFailedState.
     */
    private void checkPlayingState() throws ErrStateException {
        int currentState = mPlayer.getCurrentState();
        if (currentState != 2) {
            throw new ErrStateException("ErrorState:" + currentState);
        }
    }

    /**
     * Cancels queued checks and sends the empty final report directly on the caller's thread, even
     * if polling never started.
     */
    @Override
    public void stopListenering() {
        if (mWorkerThreadHandler != null) {
            isListenering = false;
            mWorkerThreadHandler.removeCallbacksAndMessages(null);
        }
        releaseCallback();
    }

    /**
     * Queues the next check 200 ms after each report. A failing callback is only printed, and
     * polling continues.
     */
    private void continuousCallback() {
        if (mPlayingCallback != null && isListenering) {
            JSONObject params = new JSONObject();
            try {
                //目前支持获取当前播放进度
                params.put(PARAM_VOICE_POSITION, mPlayer.getCurrentPosition());
                params.put("duration", mDuration);
            } catch (Exception e) {
            }
            try {
                mPlayingCallback.callback(AudioCallback.EVENT_PLAY_LISTEN, 10000, params.toString(), 1);
            } catch (Exception e) {
                e.printStackTrace();
            }
            delayProcess();
        }

    }

    private void listenering() {
        try {
            checkPlayingState();
            continuousCallback();
        } catch (ErrStateException e) { //捕捉异常，返回相应的异常事件状态码
            handleFailedState();
        }
    }

    /**
     * Sends the final report as an empty object "{}" with last argument 0.
     */
    private void releaseCallback() {
        if(mPlayingCallback!=null){
            try {
                mPlayingCallback.callback(AudioCallback.EVENT_PLAY_LISTEN, 10000, new JSONObject().toString(), 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
            mPlayingCallback = null;

        }
    }

    /**
     * Error 0 gives a normal final report with position and duration, 1 gives code 30001 and any
     * other code gives 99999 with "play error". The callback is cleared in every case, so nothing
     * more is sent.
     */
    private void handleFailedState() {
        if(mPlayingCallback!=null){
            switch(mError){
                case 0:
                    JSONObject params = new JSONObject();
                    try {
                        //目前支持获取当前播放进度
                        params.put(PARAM_VOICE_POSITION, mPlayer.getCurrentPosition());
                        params.put("duration", mDuration);
                    } catch (JSONException e) {
                    }
                    try {
                        mPlayingCallback.callback(AudioCallback.EVENT_PLAY_LISTEN, 10000, params.toString(), 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 1:
                    try {
                        mPlayingCallback.callback(AudioCallback.EVENT_PLAY_LISTEN,30001,null,0);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    break;
                default:
                    try {
                        mPlayingCallback.callback(AudioCallback.EVENT_PLAY_LISTEN,99999,"play error",0);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    break;
            }
        }
        mPlayingCallback = null;
    }

    /**
     * Reports the end as a position equal to the duration; for example, a duration of 5000 sends
     * currentPosition 5000, duration 5000 and isComplete true. Queued checks are not cancelled
     * here, but with the callback cleared they send nothing and do not repost.
     */
    public void handleCompleteState(){
        if(mPlayingCallback!=null){
            JSONObject params = new JSONObject();
            try {
                //目前支持获取当前播放进度
                params.put(PARAM_VOICE_POSITION, mDuration);
                params.put("duration", mDuration);
                params.put(PARAM_IS_COMPLETE,true);
            } catch (JSONException e) {
            }
            try{
                mPlayingCallback.callback(AudioCallback.EVENT_PLAY_LISTEN,10000,params.toString(),0);
            } catch (Exception e) {
                e.printStackTrace();
            }
            mPlayingCallback = null;
        }
    }

    @Override
    public void setErrorCode(int errCode) {
        mError = errCode;
    }
}
