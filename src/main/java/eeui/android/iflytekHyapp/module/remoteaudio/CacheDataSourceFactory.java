/*
 * Builds data sources that read media through a disk cache in the "media" directory under the app
 * cache folder, filling that cache from an HTTP-capable default source. The cache is created
 * lazily on the first createDataSource call and then shared by every instance in the process. Its
 * size limit therefore comes from whichever factory created it first.
 */
package eeui.android.iflytekHyapp.module.remoteaudio;

import android.content.Context;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.FileDataSource;
import com.google.android.exoplayer2.upstream.cache.CacheDataSink;
import com.google.android.exoplayer2.upstream.cache.CacheDataSource;
import com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor;
import com.google.android.exoplayer2.upstream.cache.SimpleCache;
import com.google.android.exoplayer2.util.Util;

import java.io.File;

public class CacheDataSourceFactory implements DataSource.Factory{
    private final Context mContext;
    private final DefaultDataSourceFactory mDefaultDataSourceFactory;
    private final long mMaxCacheSize;
    private final long mMaxFileSize;
    private static SimpleCache sSimpleCache;

    /**
     * maxCacheSize is the bound on the whole cache and maxFileSize the largest single cache file,
     * both in bytes.
     */
    CacheDataSourceFactory(Context context, long maxCacheSize, long maxFileSize) {
        mContext = context;
        mMaxCacheSize = maxCacheSize;
        mMaxFileSize = maxFileSize;
        String userAgent = Util.getUserAgent(context, "iflytek_remote_audio");
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        // The default and HTTP factories share one bandwidth meter, so both report their transfers
        // to it.
        mDefaultDataSourceFactory = new DefaultDataSourceFactory(context, bandwidthMeter,
                new DefaultHttpDataSourceFactory(userAgent, bandwidthMeter));
    }

    @Override
    public DataSource createDataSource() {
        // mMaxCacheSize is a total in bytes. Once it is exceeded, the least recently used entries
        // are evicted.
        // One cache serves the folder for the whole process, as a second one cannot open it.
        synchronized (CacheDataSourceFactory.class) {
            if (sSimpleCache == null) {
                LeastRecentlyUsedCacheEvictor evictor = new LeastRecentlyUsedCacheEvictor(mMaxCacheSize);
                sSimpleCache = new SimpleCache(new File(mContext.getCacheDir(), "media"), evictor);
            }
        }
        SimpleCache simpleCache = sSimpleCache;
        // Reads are served from the cache first and otherwise from the network, with fetched bytes
        // written into the cache. FLAG_BLOCK_ON_CACHE makes a read wait for a range that another
        // source is writing. FLAG_IGNORE_CACHE_ON_ERROR switches to the network for the rest of a
        // read after a cache error.
        return new CacheDataSource(simpleCache, mDefaultDataSourceFactory.createDataSource(),
                new FileDataSource(), new CacheDataSink(simpleCache, mMaxFileSize),
                CacheDataSource.FLAG_BLOCK_ON_CACHE | CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR, null);
    }
}
