/*
 * Native lookup of a thread name by id; loading the class loads the library.
 */
package com.iflytek.idata.nativecrash;

public class ThreadJni {

    static {
        System.loadLibrary("csunflower");
    }

    public static native String getThreadName(int id);
}
