/*
 * Serves play, listen and stop requests through one shared AudioPlayer, tracking progress in one
 * static integer state. The player's own states, of which 0 and 2 are handled here and 1 is
 * answered as recording in progress, share that field with three larger codes for a pending start,
 * a pending stop and active listening. Each request checks and updates the state under the class
 * lock, stores its callback and calls the player. The player's state listener later answers the
 * stored callback through handleSuccess or handleFailed and copies the player's new state over the
 * pending code. Requests made in the wrong state are answered at once with an AudioSysCode.
 */
package eeui.android.iflytekHyapp.module.audio.handler;

import com.iflytek.logcatView.LogUtils;
import com.iflytek.mobilex.OnStateChangedListener;
import com.iflytek.mobilex.audioPlayer.AudioPlayer;

import eeui.android.iflytekHyapp.module.audio.AudioCallback;
import eeui.android.iflytekHyapp.module.audio.AudioSysCode;
import eeui.android.iflytekHyapp.module.audio.IAudioHandler;
import eeui.android.iflytekHyapp.module.audio.listener.PlayListener;

import org.json.JSONException;
import org.json.JSONObject;

public class PlayerManager implements IAudioHandler {
	private static final String TAG = "PlayerManager";
	private static final int PREPARE_START_PLAY = 4000;
	private static final int PREPARE_STOP_PLAY = 5000;
	public static final int LISTEN_PLAYING = 6000;
	public static final String PARAM_DURATION = "duration";
	private static Integer mCurrentState = 0;
	private static PlayerManager sInstance;

	private AudioCallback mPlayDoneCallback;
	private AudioCallback mStartPlayCallback;
	private PlayListener mPlayHandler;

	private AudioPlayer mAudioPlayer;

	private PlayerManager() {
		mAudioPlayer = new AudioPlayer();
		mAudioPlayer.setOnStateChangedListener(mStateChangeListener);
	}

	public static PlayerManager getInstance() {
		if (sInstance == null) {
			sInstance = new PlayerManager();
		}

		return sInstance;
	}

	@Override
	public int getState() {
		return mCurrentState;
	}

	/**
	 * Allowed only while playing (2) or listening; a second stop while one is pending gets
	 * DUPLICATE_PLAY_STOP_TASK, and any other state, such as 0, gets PLAY_HAS_STOPPED.
	 */
	public void stopPlay(AudioCallback defaultCallback) {
		// One lock for the state, as the Integer in mCurrentState changes with each state.
		synchronized (PlayerManager.class) {
			if (mCurrentState != 2 &&
					mCurrentState != LISTEN_PLAYING) {
				LogUtils.i(TAG, "STOP_PLAY_ERR_STATE:" + mCurrentState);
				int code = mCurrentState == PREPARE_STOP_PLAY ?
						AudioSysCode.DUPLICATE_PLAY_STOP_TASK : AudioSysCode.PLAY_HAS_STOPPED;
				defaultCallback.callback(AudioCallback.EVENT_PLAY_STOP, code, null, 0);
				return;
			}
			mCurrentState = PREPARE_STOP_PLAY;
		}
		// The listener is stopped before playback; the stored callback is answered once the player
		// reports state 0.
		if (mPlayHandler != null) {
			mPlayHandler.stopListenering();
		}
		mPlayDoneCallback = defaultCallback;
		mAudioPlayer.stopPlayback();
	}

	/**
	 * Stops without a state check or stored callback, so no stop callback is sent; the state
	 * follows whatever the player reports next.
	 */
	public void passiveStopPlay() {
		if (mPlayHandler != null){
			mPlayHandler.stopListenering();
		}
		mAudioPlayer.stopPlayback();
	}

	/**
	 * Requires state 2; a second listen request gets DUPLICATE_PLAY_LISTEN_TASK, and any other
	 * state gets PLAY_LISTEN_FOR_NOTHING.
	 */
	public void listenPlaying(AudioCallback defaultCallback) {
		synchronized (PlayerManager.class) {
			if (mCurrentState != 2) {
				LogUtils.i(TAG, "LISTEN_PLAY_ERR_STATE:" + mCurrentState);
				int code = mCurrentState == LISTEN_PLAYING ?
						AudioSysCode.DUPLICATE_PLAY_LISTEN_TASK : AudioSysCode.PLAY_LISTEN_FOR_NOTHING;
				defaultCallback.callback(AudioCallback.EVENT_PLAY_LISTEN, code, null, 0);
				return;
			}
			mCurrentState = LISTEN_PLAYING;
		}
		// A new PlayListener replaces any earlier one and later receives completion and error
		// events from the player listener.
		mPlayHandler = new PlayListener(defaultCallback, mAudioPlayer);
		mPlayHandler.startListenering();
	}

	public void startPlay(AudioCallback defaultCallback, String audioPath) {
		synchronized (PlayerManager.class) {
			// Only state 0 may start; state 1 and the busy states 2 and LISTEN_PLAYING are
			// answered with a code, while a pending start or stop returns with no callback.
			if (mCurrentState != 0) {
				LogUtils.i(TAG, "START_PLAY_ERR_STATE:" + mCurrentState);
				switch (mCurrentState) {
					case 1:
						defaultCallback.callback(AudioCallback.EVENT_PLAY, AudioSysCode.PLAY_FAIL_IN_RECORDING, null, 0);
						break;
					case 2:
						defaultCallback.callback(AudioCallback.EVENT_PLAY, AudioSysCode.PLAYER_IS_BUSY, null, 0);
						break;
					case LISTEN_PLAYING:
						defaultCallback.callback(AudioCallback.EVENT_PLAY, AudioSysCode.PLAYER_IS_BUSY, null, 0);
					default:
						break;
				}
				return;
			}
			mCurrentState = PREPARE_START_PLAY;
		}
		// handleSuccess answers this callback with the duration when the player reaches state 2.
		mStartPlayCallback = defaultCallback;
		mAudioPlayer.startPlayback(audioPath);
	}

	private OnStateChangedListener mStateChangeListener = new OnStateChangedListener() {
		@Override
		public void onStateChanged(int fromState, int toState) {
			LogUtils.i(TAG, "onStateChange: FromState:" + fromState + "&ToState:" + toState);
			// Read before it is overwritten with toState so the pending code decides who is
			// notified: after startPlay a change to 2 sends the duration, and after stopPlay a
			// change to 0 answers the stop callback.
			int preState = mCurrentState;
			if (preState == PREPARE_START_PLAY
					|| preState == PREPARE_STOP_PLAY) {
				handleSuccess(fromState, toState);
			}
			if (preState == LISTEN_PLAYING || preState == 2) {
				if (mPlayHandler != null) {
					mPlayHandler.handleCompleteState();
				}
			}
			// The player's state replaces any pending code, so after a successful start the
			// manager is in state 2.
			mCurrentState = toState;//更新当前状态
		}

		@Override
		public void onError(int fromState, int errorCode) {
			LogUtils.i(TAG, "onError: FromState:" + fromState + "&Error:" + errorCode);
			int preState = mCurrentState;
			// Only failures while starting or playing are forwarded, not those while listening or
			// stopping; the state returns to 0 in every case.
			if (preState == PREPARE_START_PLAY
					|| preState == 2) {
				handleFailed(fromState, errorCode);
			}
			mCurrentState = 0;
		}
	};

	@Override
	public void handleSuccess(int fromState, int toState) {
		LogUtils.i(TAG, "PlaySuccess: FromState:" + fromState + "&ToState:" + toState);

		// Success results use code 10000, and each stored callback is cleared after use so it
		// fires once.
		switch (toState) {
			case 0:
				if (mPlayDoneCallback != null) {
					mPlayDoneCallback.callback(AudioCallback.EVENT_PLAY_STOP, 10000, new JSONObject().toString(), 0);
					mPlayDoneCallback = null;
				}
				break;
			case 2:
				int duration = mAudioPlayer.getDuration();
				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put(PlayerManager.PARAM_DURATION, duration);
				} catch (JSONException e) {
					LogUtils.e(e);
				}
				mStartPlayCallback.callback(AudioCallback.EVENT_PLAY, 10000, jsonObject.toString(), 0);
				mStartPlayCallback = null;
				break;
			default:
				break;
		}
	}

	@Override
	public void handleFailed(int fromState, int errorCode) {
		LogUtils.i(TAG, "Play Fail, fromState:" + fromState + ", errorCode:" + errorCode);
		// fromState 0 means the player failed to start, which answers the start callback;
		// fromState 2 means a failure during playback, which is passed to the PlayListener
		// instead.
		switch (fromState) {
			case 0:
				switch (errorCode) {
					case 1:
						mStartPlayCallback.callback(AudioCallback.EVENT_PLAY, 30001, null, 0);
						break;
					case 2:
						mStartPlayCallback.callback(AudioCallback.EVENT_PLAY, AudioSysCode.OPEN_PLAYER_FAIL, null, 0);
						break;
					default:
						mStartPlayCallback.callback(AudioCallback.EVENT_PLAY, 99999, "play error", 0);
				}
				mStartPlayCallback = null;
				break;
			case 2:
				if (mPlayHandler != null) {
					mPlayHandler.setErrorCode(errorCode);
				}
				break;
			default:
				break;
		}
	}
}
