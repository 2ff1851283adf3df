package com.google.android.exoplayer2.trackselection;

/** Stand-in for ExoPlayer 2.x (not served at the 2.9 API the app calls): track choice; audio files have one track. */
public abstract class MappingTrackSelector extends TrackSelector {
}
