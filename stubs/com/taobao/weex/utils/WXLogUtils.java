/* Stand-in for Apache Weex (not served by any registry): logging to logcat. */
package com.taobao.weex.utils;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

public class WXLogUtils {
    private static final String TAG = "weex";

    /**
     * Always logs here, whereas Weex first checks its log level.
     */
    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void e(String msg, Throwable e) {
        Log.e(TAG, msg, e);
    }

    public static void w(String msg) {
        Log.w(TAG, msg);
    }

    public static String getStackTrace(Throwable e) {
        StringWriter writer = new StringWriter();
        e.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }
}
