package com.google.android.exoplayer2.source;

/** Stand-in for ExoPlayer 2.x (not served at the 2.9 API the app calls): what the player plays. */
public interface MediaSource {
}
