package com.google.android.exoplayer2.extractor;

/** Stand-in for ExoPlayer 2.x (not served at the 2.9 API the app calls): container parsers; MediaPlayer parses the media itself. */
public interface ExtractorsFactory {
}
