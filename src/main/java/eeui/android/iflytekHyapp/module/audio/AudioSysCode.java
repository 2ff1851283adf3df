/*
 * Holds the audio module's argument keys, error codes from 70003 to 70032, the permission request
 * code and the default voice folder under HyappConstants.ROOT_PATH. bindErrorMessage pairs each of
 * the fourteen error codes with one string resource in ErrorMessage. AudioModule reads that text
 * through getString(ErrorMessage.get(code)) when it rejects a call, for example with
 * RECORD_FAIL_IN_PLAYING or PLAY_FAIL_IN_RECORDING.
 */
package eeui.android.iflytekHyapp.module.audio;

import app.jaltero.framework.message.bridge.ErrorMessage;

import eeui.android.iflytekHyapp.R;
import eeui.android.iflytekHyapp.module.constants.HyappConstants;

/**
 * RECORD_PERMS_REQUEST_CODE (201) is shared by AudioModule's microphone-plus-storage and
 * storage-only requests, so a permission result alone does not show which set was asked for.
 */
public class AudioSysCode {

    /**
     * args params
     */
    public static final String PARAM_AUDIO_FORMAT = "audioFormat";
    public static final String PARAM_FILE_PATH = "filePath";

    /**
     * 录音机忙，无法使用
     */
    public static final int RECORDER_IS_BUSY = 70003;
    /**
     * 开启录音机失败
     */
    public static final int OPEN_RECORDER_FAIL = 70004;
    /**
     * 当前无录音信息可监听
     */
    public static final int RECORD_LISTEN_FOR_NOTHING = 70005;
    /**
     * 重复进行录音信息监听请求
     */
    public static final int DUPLICATE_RECORD_LISTEN_TASK = 70006;
    /**
     * 重复进行录音停止请求
     */
    public static final int DUPLICATE_RECORD_STOP_TASK = 70007;
    /**
     * 录音已经结束，当前无录音中任务
     */
    public static final int RECORD_HAS_STOPPED = 70008;
    /**
     * 开启播放器失败
     */
    public static final int OPEN_PLAYER_FAIL = 70009;
    /**
     * 当前正在录音，不能播放声音
     */
    public static final int PLAY_FAIL_IN_RECORDING = 70010;
    /**
     * 播放器忙，无法使用
     */
    public static final int PLAYER_IS_BUSY = 70011;
    /**
     * 重复进行音频播放信息监听请求
     */
    public static final int DUPLICATE_PLAY_LISTEN_TASK = 70012;
    /**
     * 当前无播放信息可监听
     */
    public static final int PLAY_LISTEN_FOR_NOTHING = 70013;
    /**
     * 重复的播放结束请求
     */
    public static final int DUPLICATE_PLAY_STOP_TASK = 70014;
    /**
     * 播放已经结束，当前无播放中任务
     */
    public static final int PLAY_HAS_STOPPED = 70015;
    /**
     * 当前正在播放，不能录音
     */
    public static final int RECORD_FAIL_IN_PLAYING = 70032;


    /**
     * 录音时request permission
     */
    public static final int RECORD_PERMS_REQUEST_CODE = 201;


    /**
     * 默认语音录音路径
     */
    public static final String DEFAULT_VOICE_DIR = HyappConstants.ROOT_PATH + "voice/";

    /**
     * Registers the code-to-string pairs that AudioModule's error replies look up. It therefore
     * has to run before any of those replies is built, or getString receives whatever
     * ErrorMessage.get returns for an unpaired code. Every constant above appears once, so no code
     * maps to two strings.
     */
    public static void bindErrorMessage() {
        ErrorMessage.add(RECORD_FAIL_IN_PLAYING, R.string.croods_record_fail_in_playing);
        ErrorMessage.add(RECORDER_IS_BUSY, R.string.croods_recorder_is_busy);
        ErrorMessage.add(OPEN_RECORDER_FAIL, R.string.croods_open_recorder_fail);
        ErrorMessage.add(RECORD_LISTEN_FOR_NOTHING, R.string.croods_record_listen_for_nothing);
        ErrorMessage.add(DUPLICATE_RECORD_LISTEN_TASK, R.string.croods_duplicate_record_listen_task);
        ErrorMessage.add(DUPLICATE_RECORD_STOP_TASK, R.string.croods_duplicate_record_stop_task);
        ErrorMessage.add(RECORD_HAS_STOPPED, R.string.croods_record_has_stopped);
        ErrorMessage.add(OPEN_PLAYER_FAIL, R.string.croods_open_player_fail);
        ErrorMessage.add(PLAY_FAIL_IN_RECORDING, R.string.croods_play_fail_in_recording);
        ErrorMessage.add(PLAYER_IS_BUSY, R.string.croods_player_is_busy);
        ErrorMessage.add(PLAY_LISTEN_FOR_NOTHING, R.string.croods_play_listen_for_nothing);
        ErrorMessage.add(DUPLICATE_PLAY_LISTEN_TASK, R.string.croods_duplicate_play_listen_task);
        ErrorMessage.add(DUPLICATE_PLAY_STOP_TASK, R.string.croods_duplicate_play_stop_task);
        ErrorMessage.add(PLAY_HAS_STOPPED, R.string.croods_play_has_stopped);
    }
}
