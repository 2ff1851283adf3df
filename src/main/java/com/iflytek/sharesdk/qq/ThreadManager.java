/*
 * A single Handler bound to the main looper, which code on other threads can use to post work onto
 * the UI thread.
 */
package com.iflytek.sharesdk.qq;

import android.os.Handler;
import android.os.Looper;

public class ThreadManager {
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

    public static Handler getMainHandler() {
        return sMainHandler;
    }
}
