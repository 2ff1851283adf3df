package com.iflytek.idata.task;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.iflytek.idata.DataProcessor;
import com.iflytek.idata.util.DynamicInfoUtils;
import com.iflytek.idata.util.ThreadInfo;

/**
 * Watches the main thread: when a posted tick is not run within the timeout, the main thread's
 * stack and the recent system log are stored as an "anr" error, once per hang.
 */
public class AnrCheckTask {

    private static final long TIMEOUT = 5000;
    private static final int LOGCAT_SIZE = 8 * 1024;

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean mTicked;

    public AnrCheckTask(Context context) {
    }

    public void discoverANR() {
        Thread watchdog = new Thread(() -> {
            // reported stays true while the main thread stays blocked, so one hang gives one
            // record.
            boolean reported = false;
            while (!Thread.currentThread().isInterrupted()) {
                // The flag is cleared before posting, so only a tick run in this round counts.
                mTicked = false;
                mMainHandler.post(() -> mTicked = true);
                try {
                    Thread.sleep(TIMEOUT);
                } catch (InterruptedException e) {
                    return;
                }
                if (mTicked) {
                    // A tick that ran means any hang is over, so the next one is reported again.
                    reported = false;
                } else if (!reported) {
                    reported = true;
                    // When the main thread is not found, the record holds only the system log.
                    ThreadInfo main = DynamicInfoUtils.getThreadInfo("main");
                    DataProcessor.getDataProcessor().errorProcess("anr",
                            (main == null ? "" : main.getThreadStack()) + "\n" + DynamicInfoUtils.getSystemLogCat(LOGCAT_SIZE));
                }
            }
        }, "iFlyCollectorAnr");
        // A daemon thread does not keep the process alive.
        watchdog.setDaemon(true);
        watchdog.start();
    }
}
