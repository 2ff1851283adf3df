package com.google.android.exoplayer2;

/** Stand-in for ExoPlayer 2.x (not served at the 2.9 API the app calls): buffering rules; the stand-in loads the whole media before it plays. */
public interface LoadControl {
}
