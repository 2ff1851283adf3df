/*
 * Plays an audio URL from script through ExoPlayer, repeating it a given number of times, and
 * reports playback status through the callback from the latest play request. Each playLocalAudio
 * call stores the callback, releases any previous player and builds a fresh player, media source
 * and listener. The listener maps player states to status codes sent as keep-alive messages. When
 * playback ends, it broadcasts a completion action from the last activity and releases the player.
 * releasePlayer is also exposed to script and runs when the host activity is destroyed.
 */
package eeui.android.iflytekHyapp.module.exoplayer;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import androidx.annotation.Nullable;

import app.jaltero.framework.R;
import app.jaltero.framework.extend.module.eeui;
import app.jaltero.framework.message.MessageCreater;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.LoopingMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

/**
 * 使用exoplayer播放音频。
 */
public class LocalAudio extends WXModule {
    private static final String TAG = "LocalAudio";
    SimpleExoPlayer player;
    private DefaultTrackSelector trackSelector;
    private DefaultTrackSelector.Parameters trackSelectorParameters;

    /**
     * Shared by every instance; it gives both the data source and the adaptive track selection
     * factory their bandwidth estimates.
     */
    private static final DefaultBandwidthMeter BANDWIDTH_METER = new DefaultBandwidthMeter();

    @JSMethod
    public void playLocalAudio(String url, int repeat, JSCallback jsCallback) {
        // Stored before playback starts, because the listener reads this field whenever it fires,
        // so events from the new player report to the newest caller.
        mJSCallback = jsCallback;
        if (player != null) {
            // The old player is released but the field still points to it until playAudio replaces
            // it; with repeat below 1 nothing replaces it, so the field keeps the released player.
            player.release();
        }
        playAudio(url, repeat);

    }

    /**
     * 根据播放url播放音频
     * <p>
     */
    private void playAudio(String url, final int repeat) {
        // A repeat of 0 or less plays nothing and sends no callback at all.
        if (repeat < 1) {
            return;
        }
        android.content.Context context = mWXSDKInstance.getContext();
        // The user agent is built from the app_name string resource; the default data source
        // factory handles file, asset, content and http URIs.
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(context, Util.getUserAgent(context, context.getResources().getString(R.string.app_name)), BANDWIDTH_METER);

        // 3.创建trackSelectorParameters实例
        trackSelectorParameters = new DefaultTrackSelector.ParametersBuilder().build();
        //4.创建videoTrackSelectionFactory及trackSelector实例
        AdaptiveTrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory(BANDWIDTH_METER);
        trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);
        // Applies default parameters; the load control built next buffers at least 15 s and at
        // most 30 minutes, and starts playback after 2.5 s of buffer, or after 5 s following a
        // rebuffer.
        trackSelector.setParameters(trackSelectorParameters);

        //5.通过DefaultLoadControl.Builder创建LoadController控制实例
        DefaultLoadControl defaultLoadControl = new DefaultLoadControl.Builder()
                .setBufferDurationsMs(15000, 30 * 60 * 1000, 2500, 5000)
                .createDefaultLoadControl();

        //6.创建SimpleExoPlayer单一的exoPlayer实例
        player = ExoPlayerFactory.newSimpleInstance(mWXSDKInstance.getContext(), trackSelector, defaultLoadControl);
        DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
        // The raw string is parsed as is, so a path with no scheme is read by the data source as a
        // local file path.
        ExtractorMediaSource mediaSource = new ExtractorMediaSource(Uri.parse(url),
                dataSourceFactory, extractorsFactory, null, null);

        // Plays the source repeat times back to back, so repeat 3 gives three plays and a single
        // ENDED state after the third one.
        LoopingMediaSource loopingMediaSource = new LoopingMediaSource(mediaSource, repeat);
        player.prepare(loopingMediaSource);

        //添加监听
        initListener();

        //开始播放
        player.setPlayWhenReady(true);

    }

    /**
     * Set by each playLocalAudio call; every listener event reports through it.
     */
    private JSCallback mJSCallback;

    private void initListener() {
        // Each play builds a new player, so each listener is attached to a fresh player and
        // listeners never stack on one player.
        player.addListener(new Player.EventListener() {
            @Override
            public void onTimelineChanged(Timeline timeline, @Nullable Object manifest, int reason) {

            }

            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

            }

            @Override
            public void onLoadingChanged(boolean isLoading) {

            }

            /**
             * 播放状态的监听
             * @param playWhenReady 准备好后是否播放
             * @param playbackState 播放状态
             * 4	ENDED	播放完毕
             * 3	READY	准备完毕、可以播放
             * 2	BUFFERING	缓冲中
             * 1	IDLE	初始状态、空闲或播放停止
             */
            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                // Maps player states to status strings: BUFFERING sends 5, READY sends 1, ENDED
                // sends 3, and a player error (below) sends 4, while IDLE sends nothing. READY can
                // be reported more than once, for example after each rebuffer.
                if (playbackState == 1) {
                    // 空闲状态不回调
                } else if (playbackState == 2) {
                    mJSCallback.invokeAndKeepAlive(MessageCreater.createInvokeMessage("10001", "调用成功", MessageCreater.createNormalJson("5")));
                } else if (playbackState == 3) {
                    mJSCallback.invokeAndKeepAlive(MessageCreater.createInvokeMessage("10001", "调用成功", MessageCreater.createNormalJson("1")));
                } else if (playbackState == 4) {
                    mJSCallback.invokeAndKeepAlive(MessageCreater.createInvokeMessage("10001", "调用成功", MessageCreater.createNormalJson("3")));
                    // The completion broadcast goes out through the last activity in eeui's list,
                    // and only when that list is non-empty and its last entry is non-null.
                    if (eeui.getActivityList().size() > 0) {
                        if (eeui.getActivityList().getLast() != null) {
                            Intent intent = new Intent();
                            intent.setAction("com.iflytek.action_PLAY_MUSIC_COMPLETE");
                            eeui.getActivityList().getLast().sendBroadcast(intent);
                        }
                    }
                    // Released right after the end message and the broadcast; the field still
                    // refers to this player afterwards.
                    releasePlayer();
                }
            }

            @Override
            public void onRepeatModeChanged(int repeatMode) {
                Log.i(TAG, "onRepeatModeChanged: repeatMode = " + repeatMode);
            }

            @Override
            public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
                Log.i(TAG, "onShuffleModeEnabledChanged: shuffleModeEnabled = " + shuffleModeEnabled);
            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {
                Log.i(TAG, "onPlayerError: ");
                // Here the release comes before the status 4 message, the reverse of the order
                // used for ENDED.
                releasePlayer();
                mJSCallback.invokeAndKeepAlive(MessageCreater.createInvokeMessage("10001", "调用成功", MessageCreater.createNormalJson("4")));
            }

            @Override
            public void onPositionDiscontinuity(int reason) {
                Log.i(TAG, "onPositionDiscontinuity:reason = " + reason);
            }

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
                Log.i(TAG, "onPlaybackParametersChanged: ");
            }

            @Override
            public void onSeekProcessed() {

            }
        });
    }

    @JSMethod
    public void releasePlayer() {
        if (player != null) {
            player.release();
        }
    }

    @Override
    public void onActivityDestroy() {
        super.onActivityDestroy();
        // Destroying the host activity releases the player, so playback stops with the page.
        releasePlayer();
    }
}
