/*
 * Registers this handler as the native library's crash callback and turns each reported crash into
 * a "native_crash" error passed to DataProcessor. start must be called before any crash can be
 * reported, because the library is loaded and the callback registered only there.
 */
package com.iflytek.idata.nativecrash;

import android.content.Context;

import com.iflytek.idata.DataProcessor;
import com.iflytek.idata.config.CollectorConfig;
import com.iflytek.idata.util.Logging;

/**
 * Hands native crashes to the collector as "native_crash" errors, through the native library when
 * it can be loaded.
 */
public class NativeCrashHandler implements NativeCrashCallback {

    private final Context mContext;

    public NativeCrashHandler(Context context) {
        mContext = context.getApplicationContext();
    }

    public void start() {
        // A false result leaves native crashes unhandled here and logs only a warning; Java code
        // goes on as usual.
        if (!NaitveCrashCollect.loadLibrary(mContext, this, CollectorConfig.APP_ID, CollectorConfig.CurrentUid, 0)) {
            Logging.w("Collector", "native crash capture is not available");
        }
    }

    @Override
    public void onNativeCrash(String processName, String threadName, int uid) {
        DataProcessor.getDataProcessor().errorProcess("native_crash",
                "process: " + processName + ", thread: " + threadName + ", uid: " + uid);
    }
}
