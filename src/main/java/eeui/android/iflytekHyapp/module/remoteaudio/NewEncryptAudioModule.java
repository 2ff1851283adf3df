/*
 * Builds a new SimpleExoPlayer for each play call and feeds it from DecryptingDataSource, which
 * builds an EncryptionDataSourceProvider from the file when opened and serves reads from its own
 * position. The module listens to its own player and turns state changes into status strings on a
 * kept-alive JS callback. Because play stops any previous player first, at most one player runs
 * per module; stop releases it but leaves the callback set.
 */
package eeui.android.iflytekHyapp.module.remoteaudio;

import android.net.Uri;

import app.jaltero.framework.message.MessageCreater;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

import java.io.FileInputStream;
import java.io.IOException;

/**
 * 加密音频：plays an encrypted audio file, decrypted by EncryptionDataSourceProvider as the player
 * reads it. The callback gets the statuses LocalAudio sends: "5" buffering, "1" playing, "3" ended,
 * "4" error.
 */
public class NewEncryptAudioModule extends WXModule implements Player.EventListener {
    /**
     * Null when nothing has been started, or after stop.
     */
    private SimpleExoPlayer mPlayer;
    private JSCallback mJSCallback;

    @JSMethod
    public void play(String filePath, JSCallback jsCallback) {
        // Releasing the old player first keeps its events from reaching the new callback.
        stop();
        mJSCallback = jsCallback;
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        mPlayer = ExoPlayerFactory.newSimpleInstance(mWXSDKInstance.getContext(),
                new DefaultTrackSelector(new AdaptiveTrackSelection.Factory(bandwidthMeter)),
                new DefaultLoadControl.Builder().createDefaultLoadControl());
        mPlayer.addListener(this);
        // With DecryptingDataSource::new as the factory, each source the extractor opens gets its
        // own provider and position. Only the path part of the parsed URI is opened, so a plain
        // path such as "/sdcard/a.enc" works as it is.
        mPlayer.prepare(new ExtractorMediaSource.Factory(DecryptingDataSource::new).createMediaSource(Uri.parse(filePath)));
        mPlayer.setPlayWhenReady(true);
    }

    @JSMethod
    public void stop() {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // STATE_READY while paused, and STATE_IDLE, send nothing.
        if (playbackState == Player.STATE_BUFFERING) {
            callJs("5");
        } else if (playbackState == Player.STATE_READY && playWhenReady) {
            callJs("1");
        } else if (playbackState == Player.STATE_ENDED) {
            callJs("3");
        }
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        // Errors from the data source's open or read also arrive here, wrapped by ExoPlayer.
        callJs("4");
    }

    private void callJs(String status) {
        if (mJSCallback != null) {
            mJSCallback.invokeAndKeepAlive(MessageCreater.createInvokeMessage("10001", "调用成功", MessageCreater.createNormalJson(status)));
        }
    }

    /** The file's bytes, read through EncryptionDataSourceProvider. */
    private static class DecryptingDataSource implements DataSource {
        private EncryptionDataSourceProvider mProvider;
        private Uri mUri;
        /**
         * Reset to 0 on open and advanced only by positive reads, so an end-of-input result leaves
         * it unchanged.
         */
        private long mPosition;

        /**
         * The file stream is closed as soon as the provider is built; after that, reads go only
         * through mProvider, and its size is given to ExoPlayer as the length.
         */
        @Override
        public long open(DataSpec dataSpec) throws IOException {
            mUri = dataSpec.uri;
            try (FileInputStream in = new FileInputStream(mUri.getPath())) {
                mProvider = new EncryptionDataSourceProvider(in);
            }
            mPosition = 0;
            return mProvider.getSize();
        }

        @Override
        public int read(byte[] buffer, int offset, int readLength) throws IOException {
            // The position is kept here, not in the provider, so readAt gets the absolute offset
            // on every call.
            int read = mProvider.readAt(mPosition, buffer, offset, readLength);
            if (read > 0) {
                mPosition += read;
            }
            return read;
        }

        @Override
        public Uri getUri() {
            return mUri;
        }

        @Override
        public void close() throws IOException {
            // Still null if open threw before the provider was built.
            if (mProvider != null) {
                mProvider.close();
            }
        }
    }
}
