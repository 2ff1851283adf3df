package com.google.android.exoplayer2.upstream.cache;

import java.io.File;

/** Stand-in for ExoPlayer 2.x (not served at the 2.9 API the app calls): decides which cached files go. */
public interface CacheEvictor {
    /**
     * ExoPlayer's evictor has no such call; it is told of each cache span added, touched or
     * removed.
     */
    void onCacheChanged(File cacheDir);
}
