package com.google.android.exoplayer2.upstream.cache;

import java.io.File;

/** Stand-in for ExoPlayer 2.x (not served at the 2.9 API the app calls): one file per key in a folder, trimmed by its evictor. */
public final class SimpleCache implements Cache {
    private final File cacheDir;
    private final CacheEvictor evictor;

    public SimpleCache(File cacheDir, CacheEvictor evictor) {
        this.cacheDir = cacheDir;
        this.evictor = evictor;
        cacheDir.mkdirs();
    }

    @Override
    public File getFile(String key) {
        return new File(cacheDir, Integer.toHexString(key.hashCode()) + ".exo");
    }

    @Override
    public void commitFile(File file, String key) {
        file.renameTo(getFile(key));
        evictor.onCacheChanged(cacheDir);
    }
}
