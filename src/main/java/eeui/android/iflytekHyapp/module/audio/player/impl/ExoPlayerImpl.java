/*
 * Plays one local audio URI through ExoPlayer a given number of times and reports state changes to
 * a Weex JS callback as string codes. Each play releases the previous SimpleExoPlayer and builds a
 * new one, so one instance can be reused after it ends or stops. The instance listens to its own
 * player: buffering, ready, ended and error each become a callback code. On the ended state it
 * also broadcasts a completion intent, releases the player and calls the completion listener.
 * mPlayStatus becomes PLAYING when playback starts and goes back to IDLE on stop or release.
 */
package eeui.android.iflytekHyapp.module.audio.player.impl;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import androidx.annotation.Nullable;

import app.jaltero.framework.extend.module.eeui;
import app.jaltero.framework.message.MessageCreater;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.LoadControl;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.LoopingMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.taobao.weex.bridge.JSCallback;

import eeui.android.iflytekHyapp.R;
import eeui.android.iflytekHyapp.module.audio.player.CompleteListener;
import eeui.android.iflytekHyapp.module.audio.player.ILocalAudioPlayer;
import eeui.android.iflytekHyapp.module.audio.player.PlayStatus;

public class ExoPlayerImpl implements ILocalAudioPlayer, Player.EventListener {

    private static final String TAG = "ExoPlayerImpl";
    /**
     * Set by the controller; called only after playback reaches the ended state.
     */
    private CompleteListener mCompleteListener;
    /**
     * Replaced on every play; when null, status changes are only logged.
     */
    private JSCallback mJSCallback;
    /**
     * The most recent ExoPlayer; null until the first play.
     */
    private SimpleExoPlayer mPlayer;
    private final Context mContext;
    @PlayStatus
    private int mPlayStatus = PlayStatus.IDLE;


    public ExoPlayerImpl(Context context) {
        mContext = context;
    }

    /**
     * 播放实现
     *
     * @param uriString 本地音频资源地址
     */
    @Override
    public void play(String uriString, int loopCount, JSCallback jsCallback) {
        mJSCallback = jsCallback;
        // The previous ExoPlayer is released before a new one is built, so one instance never
        // drives two players at once.
        release();
        playAudio(uriString, loopCount);
    }

    @Override
    public void stop() {
        if (mPlayer != null) {
            mPlayer.stop();
        }
        mPlayStatus = PlayStatus.IDLE;
    }

    @Override
    public void release() {
        if (mPlayer != null) {
            mPlayer.release();
        }
        mPlayStatus = PlayStatus.IDLE;
    }

    @Override
    public int getStatus() {
        return mPlayStatus;
    }

    @Override
    public void setCompleteListener(CompleteListener completeListener) {
        mCompleteListener = completeListener;
    }

    /**
     * 播放音频
     *
     * @param uriString 文件缓存地址
     * @param loopCount 循环次数
     */
    private void playAudio(String uriString, int loopCount) {
        // This check runs after play has already released the earlier player and stored the new
        // callback, so those changes remain when the exception reaches the caller.
        if (loopCount < 1) {
            throw new RuntimeException("Loop count cant not be < 1");
        }
        // The same meter feeds both the data source factory and the adaptive track selection.
        final DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        final String userAgent = Util.getUserAgent(mContext, mContext.getResources().getString(R.string.app_name));
        final DataSource.Factory dataSourceFactory = new DefaultDataSourceFactory(
                mContext, userAgent, bandwidthMeter);
        DefaultTrackSelector.Parameters parameters = new DefaultTrackSelector.ParametersBuilder().build();
        TrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory(bandwidthMeter);
        DefaultTrackSelector trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);
        trackSelector.setParameters(parameters);
        // ExoPlayer reads these as: minimum buffer 15 s, maximum 1,800,000 ms (30 min), 2.5 s
        // buffered before playback starts, and 5 s after a rebuffer.
        LoadControl loadControl = new DefaultLoadControl.Builder().setBufferDurationsMs(
                15000,
                1800000,
                2500,
                5000)
                .createDefaultLoadControl();

        mPlayer = ExoPlayerFactory.newSimpleInstance(mContext, trackSelector, loadControl);
        final ExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
        // Null handler and listener, so load events from this source are not reported.
        final ExtractorMediaSource exoMediaSource = new ExtractorMediaSource(Uri.parse(uriString), dataSourceFactory, extractorsFactory, null, null);
        // Example: loopCount 3 plays the file three times in a row, and STATE_ENDED comes only
        // after the third pass.
        final LoopingMediaSource loopingMediaSource = new LoopingMediaSource(exoMediaSource, loopCount);
        mPlayer.prepare(loopingMediaSource);
        // Routes state changes and errors from the new player to this instance's callbacks.
        mPlayer.addListener(this);
        mPlayer.setPlayWhenReady(true);
        // Set as soon as playback is requested, before the player reports ready.
        mPlayStatus = PlayStatus.PLAYING;
    }


    @Override
    public void onTimelineChanged(Timeline timeline, @Nullable Object manifest, int reason) {
        // Ignore
    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
        // Ignore
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
        // Ignore
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // Codes sent to JS: "5" buffering, "1" ready, "3" ended, and "4" from onPlayerError; the
        // idle state sends nothing.
        switch (playbackState) {
            case Player.STATE_IDLE:
                //不处理
                break;
            case Player.STATE_BUFFERING:
                callJs("5");
                break;
            case Player.STATE_ENDED:
                // JS hears "3" before the release, and the listener runs last, so the controller
                // pools a player that is already released and rebuilt on its next play.
                callJs("3");
                sendMessageToLock();
                release();
                if (mCompleteListener != null) {
                    mCompleteListener.onComplete();
                }
                break;
            case Player.STATE_READY:
                callJs("1");
                break;
            default:
                break;
        }
    }

    /**
     * Broadcasts the completion action from the last entry in the activity list.
     */
    private void sendMessageToLock() {
        // The broadcast is only sent when the activity list has a non-null last entry.
        if (eeui.getActivityList().size() > 0 && eeui.getActivityList().getLast() != null) {
            Intent intent = new Intent();
            intent.setAction("com.iflytek.action_PLAY_MUSIC_COMPLETE");
            eeui.getActivityList().getLast().sendBroadcast(intent);
        }
    }

    @Override
    public void onRepeatModeChanged(@Player.RepeatMode int repeatMode) {
        Log.i(TAG, "onRepeatModeChanged: repeatMode = "+repeatMode);
        // Ignore
    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
        Log.i(TAG, "onShuffleModeEnabledChanged: shuffleModeEnabled = "+shuffleModeEnabled);
        // Ignore
    }

    @Override
    public void onPlayerError(ExoPlaybackException e) {
        Log.e(TAG, "onPlayerError: ", e);
        // Unlike the ended case, the completion listener is not called here, so the player stays
        // registered under its path until stop or stopRepeat.
        release();
        callJs("4");
    }

    /**
     * 播放状态回调
     */
    private void callJs(String status) {
        Log.i(TAG, "callJS play status: " + statusToStr(status));
        if (mJSCallback == null) {
            Log.i(TAG, "callJs: js callback is null");
            return;
        }
        // invokeAndKeepAlive keeps the Weex callback usable, so one play can report several
        // states.
        mJSCallback.invokeAndKeepAlive(MessageCreater.createInvokeMessage("10001", "调用成功",
                MessageCreater.createNormalJson(status)));
    }

    @Override
    public void onPositionDiscontinuity(int reason) {
        Log.i(TAG, "onPositionDiscontinuity:" + "reason = " + reason);
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
        Log.i(TAG, "onPlaybackParametersChanged: ");
    }

    @Override
    public void onSeekProcessed() {
        // Ignore
    }

    /**
     * Only for the log; example: "3" maps to tmp 2, which returns "COMPLETE".
     */
    private String statusToStr(String status) {
        int tmp = -1;
        switch (status) {
            case "5":
                tmp = 0;
                break;
            case "3":
                tmp = 2;
                break;
            case "4":
                tmp = 3;
                break;
            case "1":
                tmp = 1;
                break;
        }

        switch (tmp) {
            case 0:
                return "BUFFERING";
            case 1:
                return "STARTED";
            case 2:
                return "COMPLETE";
            case 3:
                return "ERROR";
            default:
                // Codes not listed above, for example "2", are logged with their raw value.
                return "UNKNOWN STATUS:" + status;
        }
    }
}
