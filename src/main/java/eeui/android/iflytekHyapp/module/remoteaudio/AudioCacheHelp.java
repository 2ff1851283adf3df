/*
 * Keeps one process-wide LRU evictor sized from a count of megabytes. Only the first init builds
 * it, so later calls with another size keep the first evictor.
 */
package eeui.android.iflytekHyapp.module.remoteaudio;

import android.content.Context;

import com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;

public class AudioCacheHelp {



    public static SimpleCache simpleCache;
    public static LeastRecentlyUsedCacheEvictor leastRecentlyUsedCacheEvictor;

    /**
     * 缓存大小 单位MB
     * path
     */
    public static void init(Context context, final int size, final String path) {
        if (leastRecentlyUsedCacheEvictor == null) {
            // Megabytes to bytes: a size of 64 gives 64 × 1048576 = 67108864 bytes.
            leastRecentlyUsedCacheEvictor = new LeastRecentlyUsedCacheEvictor(1024 * 1024 * size);
        }

    }

}
