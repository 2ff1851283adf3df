package com.google.android.exoplayer2.upstream.cache;

import com.google.android.exoplayer2.upstream.DataSink;
import com.google.android.exoplayer2.upstream.DataSpec;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/** Stand-in for ExoPlayer 2.x (not served at the 2.9 API the app calls): writes what is read into the cache; media larger than maxCacheFileSize is not kept. */
public final class CacheDataSink implements DataSink {
    private final Cache cache;
    private final long maxCacheFileSize;
    private String key;
    private File file;
    private OutputStream out;
    private long written;

    public CacheDataSink(Cache cache, long maxCacheFileSize) {
        this.cache = cache;
        this.maxCacheFileSize = maxCacheFileSize;
    }

    @Override
    public void open(DataSpec dataSpec) throws IOException {
        key = dataSpec.uri.toString();
        file = new File(cache.getFile(key).getPath() + ".part");
        out = new FileOutputStream(file);
        written = 0;
    }

    @Override
    public void write(byte[] buffer, int offset, int length) throws IOException {
        written += length;
        // Past maxCacheFileSize this stub drops the bytes and then the whole file, while
        // ExoPlayer's sink starts further cache files of that size.
        if (written <= maxCacheFileSize) {
            out.write(buffer, offset, length);
        }
    }

    @Override
    public void close() throws IOException {
        out.close();
        if (written <= maxCacheFileSize) {
            cache.commitFile(file, key);
        } else {
            file.delete();
        }
    }
}
