/*
 * Unlike the library, no part of the media plays until all of it has been read, so a stream that
 * never ends never becomes ready.
 */
package com.google.android.exoplayer2;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.LoopingMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.video.VideoListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for ExoPlayer 2.x (not served at the 2.9 API the app calls): the player. It reads the
 * media through its source's data sources into a file in the cache folder, off the main thread,
 * then hands playback to android.media.MediaPlayer, whose preparation, position, duration,
 * completion and errors drive the states; a LoopingMediaSource is played again on each completion
 * until its count is used. Audio only. Listeners are called on the main thread.
 */
public class SimpleExoPlayer {
    private static final long TIME_UNSET = Long.MIN_VALUE + 1;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Player.EventListener> listeners = new CopyOnWriteArrayList<>();
    private final List<AnalyticsListener> analyticsListeners = new CopyOnWriteArrayList<>();
    private MediaPlayer mediaPlayer;
    private File media;
    private int state = Player.STATE_IDLE;
    private boolean playWhenReady;
    private boolean released;
    private int loopsLeft;
    private int loads;
    private float speed = 1f;

    SimpleExoPlayer(Context context) {
        this.context = context.getApplicationContext();
    }

    public void addListener(Player.EventListener listener) {
        listeners.add(listener);
    }

    public void removeListener(Player.EventListener listener) {
        listeners.remove(listener);
    }

    public void addAnalyticsListener(AnalyticsListener listener) {
        analyticsListeners.add(listener);
    }

    public void addVideoListener(VideoListener listener) {
    }

    public void prepare(MediaSource mediaSource) {
        prepare(mediaSource, true, true);
    }

    /**
     * resetPosition and resetState are ignored: each prepare reloads the media and plays it from
     * the start. The library can keep the position.
     */
    public void prepare(MediaSource mediaSource, boolean resetPosition, boolean resetState) {
        if (released) {
            return;
        }
        int loops = 1;
        if (mediaSource instanceof LoopingMediaSource) {
            loops = ((LoopingMediaSource) mediaSource).loopCount;
            mediaSource = ((LoopingMediaSource) mediaSource).childSource;
        }
        final ExtractorMediaSource source = (ExtractorMediaSource) mediaSource;
        final int load = ++loads;
        final int loopCount = loops;
        releaseMedia();
        setState(Player.STATE_BUFFERING);
        new Thread(() -> {
            File file = null;
            IOException error = null;
            try {
                file = File.createTempFile("media", null, context.getCacheDir());
                DataSource dataSource = source.dataSourceFactory.createDataSource();
                try (OutputStream out = new FileOutputStream(file)) {
                    dataSource.open(new DataSpec(source.uri));
                    byte[] buffer = new byte[8192];
                    for (int read; (read = dataSource.read(buffer, 0, buffer.length)) != -1; ) {
                        out.write(buffer, 0, read);
                    }
                } finally {
                    dataSource.close();
                }
            } catch (IOException e) {
                error = e;
            }
            final File loaded = file;
            final IOException failure = error;
            handler.post(() -> onLoaded(load, loaded, failure, loopCount));
        }, "ExoPlayerLoader").start();
    }

    private void onLoaded(int load, File file, IOException error, int loopCount) {
        if (released || load != loads) {
            if (file != null) {
                file.delete();
            }
            return;
        }
        media = file;
        if (error != null) {
            for (AnalyticsListener listener : analyticsListeners) {
                // The event time, load info and media data are passed empty, where the library
                // fills them with the details of the load.
                listener.onLoadError(new AnalyticsListener.EventTime(), new MediaSourceEventListener.LoadEventInfo(),
                        new MediaSourceEventListener.MediaLoadData(), error, false);
            }
            fail(error);
            return;
        }
        loopsLeft = loopCount;
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(player -> {
            if (speed != 1f) {
                player.setPlaybackParams(new PlaybackParams().setSpeed(speed));
            }
            if (playWhenReady) {
                player.start();
            }
            setState(Player.STATE_READY);
        });
        mediaPlayer.setOnCompletionListener(player -> {
            if (--loopsLeft > 0) {
                player.seekTo(0);
                player.start();
            } else {
                setState(Player.STATE_ENDED);
            }
        });
        mediaPlayer.setOnErrorListener((player, what, extra) -> {
            fail(new IOException("MediaPlayer error " + what + "/" + extra));
            return true;
        });
        try (FileInputStream in = new FileInputStream(file)) {
            mediaPlayer.setDataSource(in.getFD(), 0, file.length());
            mediaPlayer.prepareAsync();
        } catch (IOException | RuntimeException e) {
            fail(e);
        }
    }

    private void fail(Exception cause) {
        releaseMedia();
        setState(Player.STATE_IDLE);
        ExoPlaybackException error = new ExoPlaybackException(cause);
        for (Player.EventListener listener : listeners) {
            listener.onPlayerError(error);
        }
    }

    private void setState(int state) {
        this.state = state;
        for (Player.EventListener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, state);
        }
    }

    private void releaseMedia() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (media != null) {
            media.delete();
            media = null;
        }
    }

    private boolean isPrepared() {
        return mediaPlayer != null && (state == Player.STATE_READY || state == Player.STATE_ENDED);
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        if (released) {
            return;
        }
        this.playWhenReady = playWhenReady;
        if (state == Player.STATE_READY && mediaPlayer != null) {
            if (playWhenReady) {
                mediaPlayer.start();
            } else if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
        }
        // Listeners hear onPlayerStateChanged on every call, even when playWhenReady has not
        // changed. The library reports only a change.
        setState(state);
    }

    public void setPlaybackParameters(PlaybackParameters playbackParameters) {
        speed = playbackParameters.speed;
        if (isPrepared()) {
            mediaPlayer.setPlaybackParams(new PlaybackParams().setSpeed(speed));
        }
        for (Player.EventListener listener : listeners) {
            listener.onPlaybackParametersChanged(playbackParameters);
        }
    }

    /**
     * A seek made before the media is prepared is dropped. The library keeps it and starts
     * playback from that position.
     */
    public void seekTo(long positionMs) {
        if (isPrepared()) {
            mediaPlayer.seekTo((int) positionMs);
        }
    }

    public void stop() {
        if (released) {
            return;
        }
        loads++;
        releaseMedia();
        setState(Player.STATE_IDLE);
    }

    public void release() {
        released = true;
        releaseMedia();
    }

    public int getPlaybackState() {
        return state;
    }

    public long getDuration() {
        return isPrepared() ? mediaPlayer.getDuration() : TIME_UNSET;
    }

    public long getCurrentPosition() {
        return isPrepared() ? mediaPlayer.getCurrentPosition() : 0;
    }

    /** The whole media is read before it plays, so all of it is buffered once prepared. */
    public long getBufferedPosition() {
        return isPrepared() ? mediaPlayer.getDuration() : 0;
    }
}
