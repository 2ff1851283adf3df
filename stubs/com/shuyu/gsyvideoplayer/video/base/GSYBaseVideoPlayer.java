package com.shuyu.gsyvideoplayer.video.base;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.shuyu.gsyvideoplayer.listener.VideoAllCallBack;

import java.io.IOException;
import java.util.function.Consumer;

/**
 * Stand-in for GSYVideoPlayer (not served): a video view over android.media.MediaPlayer, with a
 * cover image until playback starts, a back button and a full-screen button that enters and
 * leaves full screen. Its events go to the VideoAllCallBack.
 */
public class GSYBaseVideoPlayer extends FrameLayout implements SurfaceHolder.Callback {
    private final ImageView backButton;
    private final ImageView fullscreenButton;
    private SurfaceHolder surfaceHolder;
    private View thumbImageView;
    private MediaPlayer mediaPlayer;
    private boolean prepared;
    private boolean fullscreen;
    private String url;
    private VideoAllCallBack videoAllCallBack;

    public GSYBaseVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        SurfaceView surface = new SurfaceView(context);
        surface.getHolder().addCallback(this);
        addView(surface, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        backButton = new ImageView(context);
        backButton.setImageResource(android.R.drawable.ic_menu_revert);
        addView(backButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START));
        fullscreenButton = new ImageView(context);
        fullscreenButton.setImageResource(android.R.drawable.ic_menu_crop);
        fullscreenButton.setOnClickListener(v -> {
            if (fullscreen) {
                fullscreen = false;
                ((Activity) getContext()).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                callBack(c -> c.onQuitFullscreen(url));
            } else {
                startWindowFullscreen(getContext(), true, true);
            }
        });
        addView(fullscreenButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END));
    }

    /**
     * cacheWithPlay and title are ignored in this stub, so playback is never cached and no title
     * appears, unlike the library's setUp.
     */
    public boolean setUp(String url, boolean cacheWithPlay, String title) {
        this.url = url;
        return true;
    }

    public void setThumbImageView(View view) {
        thumbImageView = view;
        addView(view, 1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setVideoAllCallBack(VideoAllCallBack videoAllCallBack) {
        this.videoAllCallBack = videoAllCallBack;
    }

    public ImageView getBackButton() {
        return backButton;
    }

    public ImageView getFullscreenButton() {
        return fullscreenButton;
    }

    public GSYBaseVideoPlayer getCurrentPlayer() {
        return this;
    }

    public void startPlayLogic() {
        release();
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(player -> {
            prepared = true;
            player.start();
            if (thumbImageView != null) {
                thumbImageView.setVisibility(GONE);
            }
            callBack(c -> c.onPrepared(url));
        });
        mediaPlayer.setOnCompletionListener(player -> callBack(c -> c.onAutoComplete(url)));
        mediaPlayer.setOnErrorListener((player, what, extra) -> {
            callBack(c -> c.onPlayError(url));
            return true;
        });
        if (surfaceHolder != null) {
            mediaPlayer.setDisplay(surfaceHolder);
        }
        callBack(c -> c.onStartPrepared(url));
        try {
            mediaPlayer.setDataSource(getContext(), Uri.parse(url));
            mediaPlayer.prepareAsync();
        } catch (IOException | RuntimeException e) {
            callBack(c -> c.onPlayError(url));
        }
    }

    /**
     * The library builds a separate full-screen player in the window and returns it, but this stub
     * keeps the same view, only hides the status bar when statusBar is true, ignores actionBar and
     * returns itself, just as getCurrentPlayer always returns this.
     */
    public GSYBaseVideoPlayer startWindowFullscreen(Context context, boolean actionBar, boolean statusBar) {
        fullscreen = true;
        if (statusBar) {
            ((Activity) context).getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        callBack(c -> c.onEnterFullscreen(url));
        return this;
    }

    public void onVideoPause() {
        if (prepared && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    /**
     * seek is ignored here, and playback simply continues from where MediaPlayer paused.
     */
    public void onVideoResume(boolean seek) {
        if (prepared && !mediaPlayer.isPlaying()) {
            mediaPlayer.start();
        }
    }

    public void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
            prepared = false;
        }
    }

    private void callBack(Consumer<VideoAllCallBack> event) {
        if (videoAllCallBack != null) {
            event.accept(videoAllCallBack);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceHolder = holder;
        if (mediaPlayer != null) {
            mediaPlayer.setDisplay(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceHolder = null;
        if (mediaPlayer != null) {
            mediaPlayer.setDisplay(null);
        }
    }
}
