package com.google.android.exoplayer2.upstream.cache;

import android.net.Uri;

import com.google.android.exoplayer2.upstream.DataSink;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;

import java.io.File;
import java.io.IOException;

/** Stand-in for ExoPlayer 2.x (not served at the 2.9 API the app calls): reads a key's media from the cache when it is there, else from upstream while writing it to the cache. */
public final class CacheDataSource implements DataSource {
    public static final int FLAG_BLOCK_ON_CACHE = 1;
    public static final int FLAG_IGNORE_CACHE_ON_ERROR = 2;

    public interface EventListener {
    }

    private final Cache cache;
    private final DataSource upstream;
    private final DataSource cacheReadDataSource;
    private final DataSink cacheWriteDataSink;
    /**
     * Only FLAG_IGNORE_CACHE_ON_ERROR is acted on here; FLAG_BLOCK_ON_CACHE, which makes ExoPlayer
     * wait for spans another writer holds, does nothing.
     */
    private final int flags;
    private DataSource current;
    private boolean writing;

    public CacheDataSource(Cache cache, DataSource upstream, DataSource cacheReadDataSource, DataSink cacheWriteDataSink, int flags, EventListener eventListener) {
        this.cache = cache;
        this.upstream = upstream;
        this.cacheReadDataSource = cacheReadDataSource;
        this.cacheWriteDataSink = cacheWriteDataSink;
        this.flags = flags;
    }

    @Override
    public long open(DataSpec dataSpec) throws IOException {
        File cached = cache.getFile(dataSpec.uri.toString());
        // Only a whole committed file counts as cached here; ExoPlayer also serves partly cached
        // data.
        if (cached.exists()) {
            cached.setLastModified(System.currentTimeMillis());
            current = cacheReadDataSource;
            return current.open(new DataSpec(Uri.fromFile(cached)));
        }
        current = upstream;
        long length = current.open(dataSpec);
        try {
            cacheWriteDataSink.open(dataSpec);
            writing = true;
        } catch (IOException e) {
            if ((flags & FLAG_IGNORE_CACHE_ON_ERROR) == 0) {
                throw e;
            }
        }
        return length;
    }

    @Override
    public int read(byte[] buffer, int offset, int readLength) throws IOException {
        int read = current.read(buffer, offset, readLength);
        if (writing && read > 0) {
            cacheWriteDataSink.write(buffer, offset, read);
        }
        return read;
    }

    @Override
    public Uri getUri() {
        return current == null ? null : current.getUri();
    }

    @Override
    public void close() throws IOException {
        if (current != null) {
            current.close();
        }
        if (writing) {
            writing = false;
            cacheWriteDataSink.close();
        }
    }
}
