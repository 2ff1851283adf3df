package com.google.android.exoplayer2.upstream;

import android.net.Uri;

import java.io.IOException;

/** Stand-in for ExoPlayer 2.x (not served at the 2.9 API the app calls): a readable source of media bytes. */
public interface DataSource {
    /** Opens the source and returns its length, or -1 when it is not known. */
    long open(DataSpec dataSpec) throws IOException;

    /** Reads up to readLength bytes; -1 at the end. */
    int read(byte[] buffer, int offset, int readLength) throws IOException;

    Uri getUri();

    void close() throws IOException;

    interface Factory {
        DataSource createDataSource();
    }
}
