package com.google.android.exoplayer2.upstream;

import android.net.Uri;

/** Stand-in for ExoPlayer 2.x (not served at the 2.9 API the app calls): what a data source is to read. */
public final class DataSpec {
    public final Uri uri;

    /**
     * Only the URI is carried, with no position or length, so every read starts at the first byte.
     */
    public DataSpec(Uri uri) {
        this.uri = uri;
    }
}
