/*
 * Every d, i and w call reads one shared flag, set through setDebugLogging, before writing to
 * Logcat, while e calls ignore it; the flag starts off.
 */
package com.iflytek.idata.util;

import android.util.Log;

/**
 * Logcat output of the SDK: debug, info and warnings only in debug mode, errors always.
 */
public class Logging {

    /**
     * volatile, so a switch made on one thread is seen by logging calls on all other threads.
     */
    private static volatile boolean debugLogging = false;

    public static void setDebugLogging(boolean debug) {
        debugLogging = debug;
    }

    public static void d(String tag, String msg) {
        if (debugLogging) {
            Log.d(tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        if (debugLogging) {
            Log.i(tag, msg);
        }
    }

    public static void w(String tag, String msg) {
        if (debugLogging) {
            Log.w(tag, msg);
        }
    }

    public static void w(String tag, String msg, Throwable e) {
        if (debugLogging) {
            Log.w(tag, msg, e);
        }
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable e) {
        Log.e(tag, msg, e);
    }
}
