package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.upstream.BandwidthMeter;

/** Stand-in for ExoPlayer 2.x (not served at the 2.9 API the app calls): track choice; audio files have one track. */
public final class AdaptiveTrackSelection {
    public static final class Factory implements TrackSelection.Factory {
        /**
         * The meter is ignored here; ExoPlayer's adaptive selection reads bandwidth from it.
         */
        public Factory(BandwidthMeter bandwidthMeter) {
        }
    }
}
