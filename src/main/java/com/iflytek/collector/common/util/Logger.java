package com.iflytek.collector.common.util;

import android.util.Log;

import com.iflytek.idata.util.Logging;

/**
 * The collector's logcat output, switched with the iData SDK's debug mode.
 */
public class Logger extends Logging {

    /**
     * Logs directly under the tag "Collector", without going through the Logging switch.
     */
    public static void e_in(Throwable e) {
        Log.e("Collector", "inner error", e);
    }
}
