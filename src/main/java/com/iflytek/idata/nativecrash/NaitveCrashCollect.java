/*
 * Loads the native library through Linker and, only if loading succeeds, passes the context,
 * callback, app id, uid and code to the native initializer; the returned boolean tells the caller
 * whether that setup ran.
 */
package com.iflytek.idata.nativecrash;

import android.content.Context;

import com.iflytek.idata.util.Linker;

public class NaitveCrashCollect {
    private static final String CRASH_COLLECT_LIB_NAME = "csunflower";

    public static boolean loadLibrary(Context context,
                                      NativeCrashCallback callback, String appid, String uid, int code) {
        boolean ret = Linker.loadLibrary(context, CRASH_COLLECT_LIB_NAME);
        if (ret) {
            nativeCrashCollectInit(context, callback, appid, uid, code);
        }
        return ret;
    }

    private static native void nativeCrashCollectInit(Context context,
                                                      Object callback, String appid, String uid, int code);
}
