package com.google.android.exoplayer2;

/** Stand-in for ExoPlayer 2.x (not served at the 2.9 API the app calls): a playback failure, with the load or player error as its cause. */
public final class ExoPlaybackException extends Exception {
    public ExoPlaybackException(Throwable cause) {
        super(cause);
    }
}
