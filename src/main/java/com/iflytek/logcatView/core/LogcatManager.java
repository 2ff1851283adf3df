/*
 * Shares one logcat process among all callers. start launches it once, and a reader thread puts
 * each line into a buffer of the last 2000 lines and then hands it to every listener. The class
 * lock guards the process field across start, destroy and the reader's exit, and the buffer has a
 * lock of its own. Listeners live in a copy-on-write list, so they can be added or removed while
 * the reader goes through them. When logcat ends, process is cleared so that a later start
 * launches a new one.
 */
package com.iflytek.logcatView.core;

import android.util.Log;

import com.iflytek.idata.util.ProcessUtil;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Reads the device log ("logcat -v threadtime") on a thread of its own, keeps the latest lines and
 * hands each new one to the listeners. While paused, lines are read and dropped.
 */
public class LogcatManager {

    public interface OnLogListener {
        void onLog(String line);
    }

    private static final String TAG = "LogcatManager";
    private static final int MAX_LINES = 2000;
    /**
     * Guarded by its own monitor, not the class lock, so getLines never waits on start or destroy.
     */
    private static final LinkedList<String> lines = new LinkedList<>();
    private static final List<OnLogListener> listeners = new CopyOnWriteArrayList<>();
    private static Process process;
    private static volatile boolean paused;

    /**
     * Starts reading unless it runs already; the listener, when given, gets every later line.
     */
    public static synchronized void start(OnLogListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
        // A second start only adds its listener; the reader already running delivers to it.
        if (process != null) {
            return;
        }
        try {
            // The local reference lets the reader tell its own process apart from one started
            // after a destroy.
            final Process reading = Runtime.getRuntime().exec(new String[]{"logcat", "-v", "threadtime"});
            process = reading;
            paused = false;
            new Thread(() -> read(reading), "logcat-reader").start();
        } catch (Exception e) {
            Log.e(TAG, "logcat not started", e);
        }
    }

    private static void read(Process reading) {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(reading.getInputStream()))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // Lines keep being read while paused; they only skip the buffer and the listeners.
                if (paused) {
                    continue;
                }
                synchronized (lines) {
                    lines.add(line);
                    // Once the buffer passes 2000 lines the oldest one goes, so it never holds
                    // more than MAX_LINES.
                    if (lines.size() > MAX_LINES) {
                        lines.removeFirst();
                    }
                }
                // Listeners run on the reader thread, outside the buffer lock, so a slow listener
                // holds up reading.
                for (OnLogListener listener : listeners) {
                    listener.onLog(line);
                }
            }
        } catch (Exception e) {
            Log.w(TAG, "logcat reading ended", e);
        }
        // Clears process only if it is still this reader's, so a reader that ends after destroy
        // and a new start leaves the newer process in place.
        synchronized (LogcatManager.class) {
            if (process == reading) {
                process = null;
            }
        }
    }

    public static List<String> getLines() {
        synchronized (lines) {
            // Returns a copy, so callers can go through it without holding the lock.
            return new ArrayList<>(lines);
        }
    }

    public static void removeListener(OnLogListener listener) {
        listeners.remove(listener);
    }

    public static void resume() {
        paused = false;
    }

    public static void pause() {
        paused = true;
    }

    /**
     * Stops reading and forgets the lines and listeners.
     */
    public static synchronized void destroy() {
        // The reader thread is not joined; when it ends it finds that process is no longer its own
        // and leaves the field alone.
        ProcessUtil.destory(process);
        process = null;
        listeners.clear();
        synchronized (lines) {
            lines.clear();
        }
    }
}
