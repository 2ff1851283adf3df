package com.google.android.exoplayer2;

/** Stand-in for ExoPlayer 2.x (not served at the 2.9 API the app calls): buffering rules; the stand-in loads the whole media before it plays, so the durations are kept only as given. */
public class DefaultLoadControl implements LoadControl {

    public static final class Builder {
        public Builder setBufferDurationsMs(int minBufferMs, int maxBufferMs, int bufferForPlaybackMs, int bufferForPlaybackAfterRebufferMs) {
            return this;
        }

        public DefaultLoadControl createDefaultLoadControl() {
            return new DefaultLoadControl();
        }
    }
}
