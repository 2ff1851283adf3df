package com.google.android.exoplayer2.source;

/** Stand-in for ExoPlayer 2.x (not served at the 2.9 API the app calls): a source played loopCount times in a row. */
public final class LoopingMediaSource implements MediaSource {
    public final MediaSource childSource;
    public final int loopCount;

    public LoopingMediaSource(MediaSource childSource, int loopCount) {
        this.childSource = childSource;
        this.loopCount = loopCount;
    }
}
