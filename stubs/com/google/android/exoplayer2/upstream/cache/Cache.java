package com.google.android.exoplayer2.upstream.cache;

import java.io.File;

/** Stand-in for ExoPlayer 2.x (not served at the 2.9 API the app calls): a disk cache of whole media files by key. */
public interface Cache {
    /** The file that holds, or will hold, the media of this key. */
    File getFile(String key);

    /** Moves a fully written file in as the key's media. */
    void commitFile(File file, String key);
}
