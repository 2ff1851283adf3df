package com.google.android.exoplayer2.upstream;

/** Stand-in for ExoPlayer 2.x (not served at the 2.9 API the app calls): bandwidth estimate, used for adaptive streams only. */
public final class DefaultBandwidthMeter implements BandwidthMeter, TransferListener {
}
