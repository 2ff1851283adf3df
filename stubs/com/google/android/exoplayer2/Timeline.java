package com.google.android.exoplayer2;

/** Stand-in for ExoPlayer 2.x (not served at the 2.9 API the app calls): the media's timeline, a type in listener signatures only. */
public abstract class Timeline {
}
