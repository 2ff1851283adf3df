/*
 * Installs one process-wide uncaught-exception handler. When LogConfig.isCrashCapture is on and an
 * application is known, it writes the thread name and stack trace through FileUtils with priority
 * "E" and tag "crash", then passes the exception on to the handler installed before it.
 */
package com.iflytek.logcatView.crash;

import android.app.Application;

import com.iflytek.logcatView.LogConfig;
import com.iflytek.logcatView.utils.FileUtils;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Writes an uncaught exception to its own log file while crash capture is on, then hands it to
 * the handler that was there before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static final CrashHandler INSTANCE = new CrashHandler();
    private Thread.UncaughtExceptionHandler mDefaultHandler;

    public static CrashHandler getInstance() {
        return INSTANCE;
    }

    public void init(Application application) {
        if (LogConfig.sApp == null) {
            LogConfig.sApp = application;
        }
        // A second init does not capture this handler as its own previous handler, which would
        // make it call itself without end.
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable e) {
        if (LogConfig.isCrashCapture && LogConfig.sApp != null) {
            StringWriter trace = new StringWriter();
            e.printStackTrace(new PrintWriter(trace));
            FileUtils.writeLogToFile(LogConfig.LOG_FILE_DIR, "E", "crash", "thread " + thread.getName() + "\n" + trace);
        }
        if (mDefaultHandler != null) {
            // With no previous handler, the exception goes no further than the file write.
            mDefaultHandler.uncaughtException(thread, e);
        }
    }
}
