package com.google.android.exoplayer2.video;

/** Stand-in for ExoPlayer 2.x (not served at the 2.9 API the app calls): listener of video frames; the stand-in plays audio only. */
public interface VideoListener {
}
