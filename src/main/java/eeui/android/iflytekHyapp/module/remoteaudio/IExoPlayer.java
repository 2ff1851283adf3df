/*
 * Drives a SimpleExoPlayer for one URL at a time and reports its life cycle through
 * IVMediaCallback. Callers set a callback, build an extractor source with setDataSource, create
 * the player once with prepare, and load and play with start. release tears the player down, and
 * the next prepare creates a new one. PlayerEventListener turns state changes into buffering,
 * start, prepare, completion and error callbacks. After the first ready state that follows start,
 * it also posts progress to the main thread every 800 ms from a Timer, while a second listener
 * only logs.
 */
package eeui.android.iflytekHyapp.module.remoteaudio;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.Nullable;

import app.jaltero.framework.R;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.EventLogger;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.video.VideoListener;
import com.iflytek.logcatView.LogUtils;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class IExoPlayer {
    private static final String TAG = "IExoPlayer";
    /**
     * Recreated on each first start and cancelled on release and at the end of playback.
     */
    private Timer mTimer;
    private TimerTask mTimerTask;
    public interface IVMediaCallback {
        //播放前准备完毕
        public void onPrepare();
        //缓冲开始
        public void onCVolBuffering();
        //缓冲结束
        public void onCVolBufferEnd();
        //播放器播放中回调当前进度 总进度 毫秒
        public void onProgress(long currentDuration, long totalDuration);

        public void onStart();

        public void onCompletion();

        public void onError();
    }
    private Context context;
    /**
     * One meter for all instances, shared by the track selection factory and the data sources.
     */
    private static final DefaultBandwidthMeter BANDWIDTH_METER = new DefaultBandwidthMeter();
    private DefaultTrackSelector.Parameters trackSelectorParameters;
    private DefaultTrackSelector trackSelector;
    private MediaSource mediaSource;
    private DataSource.Factory mediaDataSourceFactory;
    /**
     * Set by pause and cleared by resume and start; isPlaying reports false while it is set, even
     * if the player is still buffering.
     */
    private boolean isPaused = false;
    private boolean bgMusicChanged = false;//切换背景音
    private IVMediaCallback ivMediaCallback;
    private SimpleExoPlayer player;
    private VideoListener videoListener;
    /**
     * The last speed applied to a live player, returned by getSpeed; it stays 1 until changed.
     */
    private float speed = 1f;
    private Player.EventListener mEventListener;

    public IExoPlayer(Context context) {
        this.context = context;
        // Built once per instance, before any player exists, so every source made later uses the
        // same factory.
        mediaDataSourceFactory = buildDataSourceFactory();
    }

    /**
     * Must be set before start for any event to be reported; AudioPlayer sets it on every play
     * call.
     */
    public void setMediaCallBack(IVMediaCallback ivMediaCallback){
        this.ivMediaCallback = ivMediaCallback;
    }


    public void prepare() throws Exception {

        // Only the first prepare after construction or release builds the player; later calls keep
        // it and its listeners.
        if (player == null) {
            trackSelectorParameters = new DefaultTrackSelector.ParametersBuilder().build();
            AdaptiveTrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory(BANDWIDTH_METER);
            trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);
            trackSelector.setParameters(trackSelectorParameters);
            // Buffer targets in ms: at least 15000 and at most 1800000 buffered, 2500 before
            // playback starts and 5000 after a rebuffer.
            DefaultLoadControl loadControl = new DefaultLoadControl.Builder().setBufferDurationsMs(15000, 1800000,
                    2500, 5000).createDefaultLoadControl();
            player = ExoPlayerFactory.newSimpleInstance(context, trackSelector , loadControl);
            // This listener drives the IVMediaCallback events; mEventListener, added below, only
            // logs.
            player.addListener(new PlayerEventListener());
            player.addAnalyticsListener(new EventLogger(trackSelector){
                @Override
                public void onLoadError(AnalyticsListener.EventTime eventTime, MediaSourceEventListener.LoadEventInfo loadEventInfo, MediaSourceEventListener.MediaLoadData mediaLoadData, IOException error, boolean wasCanceled) {
                    super.onLoadError(eventTime, loadEventInfo, mediaLoadData, error, wasCanceled);
                    // Load errors reach onError from here, apart from the player errors that
                    // PlayerEventListener reports.
                    if(ivMediaCallback != null){
                        ivMediaCallback .onError();
                    }

                }
            });
            // A video listener set after the player exists is not attached.
            if(videoListener!=null){
                player.addVideoListener(videoListener);
            }
            mEventListener = getPlayerListener();
            player.addListener(mEventListener);
        }
    }


    public void seekTo(long msec){
        try {
            if (player != null){
                player.seekTo(msec);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public long getDuration() {
        try {
            if (player != null){
                return player.getDuration();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    public long getCurrentPosition(){
        try {
            if(player != null){
                return player.getCurrentPosition();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    public long getBufferdPosition(){
        try {
            if(player != null){
                // The buffered share of the duration in percent, by integer division: 45000 of
                // 180000 ms gives 25. A zero duration throws ArithmeticException, which is caught,
                // so 0 is returned.
                return player.getBufferedPosition() * 100 /player.getDuration();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }



    public void setVideoListner(VideoListener videoListener){
        this.videoListener = videoListener;
    }

    public void pause() {
        try {
            if(player != null){
                // Playback stops advancing, but the source and position stay, and resume continues
                // from here.
                player.setPlayWhenReady(false);
                isPaused = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void stop() {
        try {
            if (player != null) {
                // The progress timer keeps running after stop; isPlaying turns false because the
                // state goes idle.
                player.stop();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Continues from the current position; it does not rebuild a player that was stopped or
     * released.
     */
    public void resume() {
        try {
            if (player != null) {
                player.setPlayWhenReady(true);
                isPaused = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void changegaSpeed(float speed){
        if(player != null){
            // A speed of 2 plays twice as fast; with no player the value is not stored, so it has
            // no effect.
            PlaybackParameters playbackParameters = new PlaybackParameters(speed);
            player.setPlaybackParameters(playbackParameters);
            this.speed = speed;
        }
    }

    public float getSpeed(){
        return this.speed;
    }

    /**
     * Armed by start and cleared at the first STATE_READY with playWhenReady, so onStart and the
     * timer fire once per start call.
     */
    private  boolean isStartPlay = false;

    public boolean isPlaying() {
        if (player == null || isPaused) return  false;
        // Buffering counts as playing, so a stall after start still reads as playing unless
        // paused.
        return player.getPlaybackState() == Player.STATE_BUFFERING || player.getPlaybackState() == Player.STATE_READY;
    }

    public void release() {
        try {

            if (player != null) {
                if (mEventListener!=null&&player!=null){
                    player.removeListener(mEventListener);
                }

                player.release();
                // Nulling player lets the next prepare build a fresh one; cancelling the timers
                // stops further progress ticks from being scheduled.
                player = null;
                mediaSource = null;
                trackSelector = null;
                if (mTimer != null)
                    mTimer.cancel();
                if (mTimerTask != null)
                    mTimerTask.cancel();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    //..................  MediaPlayer  相关属性及方法

    public void setDataSource(String dataSource) throws Exception {
        // Only builds the source; nothing loads until start hands it to the player.
        mediaSource = buildMediaSource(Uri.parse(dataSource));
    }

    public void start()  {

        try {
            // Needs prepare first, since player is null otherwise and the exception is only
            // logged; resetPosition true starts each source from its beginning.
            player.prepare(mediaSource ,true , false);
            player.setPlayWhenReady(true);
            isStartPlay = true;
            isPaused = false;
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    private MediaSource buildMediaSource(Uri uri) {
        // With zero retries, a failed load turns into an error after the first failure instead of
        // after several attempts.
        return new ExtractorMediaSource.Factory(mediaDataSourceFactory)
                .setMinLoadableRetryCount(0)
                .createMediaSource(uri);
    }

    private DataSource.Factory buildDataSourceFactory() {
        // The user agent comes from the app name resource; the default factory handles http(s) as
        // well as local file and asset URIs.
        String userAgent = Util.getUserAgent(context, context.getResources().getString(R.string.app_name));
        return new DefaultDataSourceFactory(context, userAgent, BANDWIDTH_METER);
    }



    /**
     * Turns playback state changes and player errors into IVMediaCallback calls; no other listener
     * does.
     */
    private class PlayerEventListener   extends Player.DefaultEventListener{

        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
            super.onTracksChanged(trackGroups, trackSelections);

        }

        @Override
        public void onPositionDiscontinuity(int reason) {
            super.onPositionDiscontinuity(reason);

        }

        @Override
        public void onPlayerError(ExoPlaybackException e) {
            super.onPlayerError(e);
            e.printStackTrace();
            if(ivMediaCallback != null){
                ivMediaCallback.onError();
            }

        }



        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            switch (playbackState){
                // Idle, reached after stop or an error, sends no callback.
                case Player.STATE_IDLE:

                    break;
                case Player.STATE_BUFFERING:
                    // Sent on every entry into buffering, including the first load and later
                    // stalls.
                    if(ivMediaCallback != null){
                        ivMediaCallback.onCVolBuffering();
                    }
                    break;
                case Player.STATE_READY:
                    // Ready with playWhenReady true means playback can proceed; ready while paused
                    // takes the else branch.
                    if(playWhenReady){
                       if (isStartPlay) {
                            isPaused = false;
                           if(ivMediaCallback != null){
                               ivMediaCallback.onStart();
                           }
                           isStartPlay = false;
                           // Any earlier ticker is cancelled, so only one progress timer runs per
                           // player.
                           if (mTimer != null){
                               mTimer.cancel();
                           }
                           if (mTimerTask != null){
                               mTimerTask.cancel();
                           }
                           mTimer = new Timer();
                           mTimerTask = new TimerTask() {
                               @Override
                               public void run() {
                                   if (ivMediaCallback != null){
                                       // The task runs on the Timer thread, so the call is posted
                                       // to the main looper, where the player's getters are read.
                                       new Handler(Looper.getMainLooper()).post(new Runnable() {
                                           @Override
                                           public void run() {
                                               ivMediaCallback.onProgress(getCurrentPosition() ,getDuration());
                                           }
                                       });

                                   }
                               }
                           };
                           // The first tick fires at once, then one every 800 ms.
                           mTimer.schedule(mTimerTask , 0 , 800);
                        }
                    }else {
                        // Also sent whenever ready is reached while paused, such as after a seek
                        // during a pause.
                        if (ivMediaCallback != null){
                            ivMediaCallback.onPrepare();
                        }
                    }

                    break;
                case Player.STATE_ENDED:
                    if(ivMediaCallback != null){
                        // Completion is reported before the progress timer is stopped.
                        ivMediaCallback.onCompletion();
                        mTimer.cancel();
                        mTimerTask.cancel();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    private Player.EventListener getPlayerListener() {
        // Logs each player event under TAG and sends nothing to the callback.
        return  new Player.EventListener() {


            /*Timeline表示一组按顺序排列的媒体*/
            @Override
            public void onTimelineChanged(Timeline timeline, @Nullable Object manifest, int reason) {
                LogUtils.i(TAG, "getPlayerListener#onTimelineChanged: timeline = " + timeline + ", reason = " + reason);
            }

            /*Player中的TrackGroup选中变化*/
            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
                LogUtils.i(TAG, "getPlayerListener#onTracksChanged: ");
            }

            /*加载状态改变*/
            @Override
            public void onLoadingChanged(boolean isLoading) {
                LogUtils.i(TAG, "getPlayerListener#onLoadingChanged: isLoading = " + isLoading);
            }

            /*播放状态改变*/
            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                LogUtils.i(TAG, "getPlayerListener#onLoadingChanged: playWhenReady = " + playWhenReady
                        + ", playbackState = " + playbackState);
            }

            /*repeat模式改变*/
            @Override
            public void onRepeatModeChanged(int repeatMode) {
                LogUtils.i(TAG, "onRepeatModeChanged: repeatMode = " + repeatMode);
            }

            /*shuffle模式改变*/
            @Override
            public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
                LogUtils.i(TAG, "onShuffleModeEnabledChanged: shuffleModeEnabled = " + shuffleModeEnabled);
            }

            /*发生ExoPlaybackException*/
            @Override
            public void onPlayerError(ExoPlaybackException error) {
                LogUtils.i(TAG, "onPlayerError: error = " + error.getMessage());
            }

            /*播放位置不连续*/
            @Override
            public void onPositionDiscontinuity(int reason) {
                LogUtils.i(TAG, "onPositionDiscontinuity: reason = " + reason);
            }

            /*播放参数改变*/
            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
                LogUtils.i(TAG, "onPlaybackParametersChanged: playbackParameters = " + playbackParameters.toString());
            }

            /*Seek完成*/
            @Override
            public void onSeekProcessed() {
                LogUtils.i(TAG, "getPlayerListener#onSeekProcessed:");
            }
        };
    }
}
