package com.iflytek.idata.util;

import android.content.Context;

/**
 * Loads a native library from the system path or the app's library folder; a library that is not
 * there gives false instead of an error.
 */
public class Linker {

    public static boolean loadLibrary(Context context, String libName) {
        try {
            System.loadLibrary(libName);
            return true;
        } catch (Throwable e) {
            try {
                // The name maps to a full path, so "foo" loads nativeLibraryDir + "/libfoo.so".
                System.load(context.getApplicationInfo().nativeLibraryDir + "/lib" + libName + ".so");
                return true;
            } catch (Throwable e2) {
                Logging.w("Collector", "native library " + libName + " not loaded: " + e2);
                return false;
            }
        }
    }
}
