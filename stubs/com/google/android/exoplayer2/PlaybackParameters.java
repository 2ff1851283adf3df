package com.google.android.exoplayer2;

/** Stand-in for ExoPlayer 2.x (not served at the 2.9 API the app calls): the playback speed. */
public final class PlaybackParameters {
    public final float speed;

    public PlaybackParameters(float speed) {
        this.speed = speed;
    }

    @Override
    public String toString() {
        return "PlaybackParameters(speed=" + speed + ")";
    }
}
