/*
 * Drives LogcatViewModule through a test page and checks two outputs. The first is the log files
 * in the app's external cache "logcat" directory; the second is the list in the in-app viewer. The
 * first test turns on file logging, expiry, crash capture and HTTP logging in that order, and
 * reads the files back after each step. The second test opens the viewer dialog and reads its
 * adapter to see how pause, resume and release change what is shown.
 */
package com.iflytek.logcatView;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import app.jaltero.framework.TestPage;

import com.iflytek.logcatView.core.LogcatManager;
import com.iflytek.logcatView.core.LogcatView;

import localserver.LocalServer;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The debug log, set and shown by a page through "LogcatViewModule". */
@RunWith(RobolectricTestRunner.class)
public class LogcatViewModuleTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Both tests look for log output only in this directory.
     */
    private final File logDir = new File(app.getExternalCacheDir(), "logcat");

    /**
     * Joins the UTF-8 text of every file in the directory so one contains() check covers them all.
     * The order of listFiles is unspecified, so only substring checks are meaningful. A missing
     * directory gives null from listFiles, and this returns "".
     */
    private String logFiles() throws Exception {
        StringBuilder all = new StringBuilder();
        File[] files = logDir.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            all.append(new String(Files.readAllBytes(files[i].toPath()), StandardCharsets.UTF_8));
        }
        return all.toString();
    }

    /**
     * Compares each adapter item through its toString and stops at the first one that holds the
     * text.
     */
    private static boolean shown(LogcatView view, String text) {
        ListAdapter adapter = view.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i).toString().contains(text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void logFilesExpiryAndCrashes() throws Exception {
        TestPage page = TestPage.start();
        // This line is written before init and setDebug, so the file check below expects it to be
        // absent.
        LogUtils.i("Lesson", "before debug");
        page.weex("LogcatViewModule", "init");
        page.weex("LogcatViewModule", "setDebug", true);
        page.weex("LogcatViewModule", "setExpiredDays", 1);
        // The assertion needs mkdirs to return true, so nothing done so far may have created the
        // directory.
        assertTrue(logDir.mkdirs());
        File old = new File(logDir, "log_auto20200101.log");
        // 3 * 24 * 3600 * 1000L is 259,200,000 ms, three days back. That is older than the one-day
        // expiry just set, so the next write is expected to delete this file.
        assertTrue(old.createNewFile() && old.setLastModified(System.currentTimeMillis() - 3 * 24 * 3600 * 1000L));

        LogUtils.i("Lesson", "opened");
        // Lets queued log writes run before the files are read.
        TestPage.idle();
        assertTrue(logFiles().contains("|I|---Lesson---opened"));
        assertFalse(logFiles().contains("before debug"));
        assertFalse(old.exists());

        page.weex("LogcatViewModule", "setCrashCapture", true);
        // Calls the installed default handler directly with an unstarted thread named "worker", so
        // that name shows up in the crash line.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(new Thread("worker"), new IllegalStateException("boom"));
        assertTrue(logFiles().contains("|E|---crash---thread worker\njava.lang.IllegalStateException: boom"));

        page.weex("LogcatViewModule", "setCrashCapture", false);
        page.weex("LogcatViewModule", "setHttpDebug", true);
        LocalServer server = new LocalServer();
        try {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            Logcat.logHttpClient(builder);
            // The response is closed at once. The logged body, {"status":"0"}, is what the local
            // server returned for this path.
            builder.build().newCall(new Request.Builder().url(server.url("/logconfig?type=none")).build()).execute().close();
        } finally {
            server.stop();
        }
        TestPage.idle();
        assertTrue(logFiles().contains("---okhttp-log---{\"status\":\"0\"}"));
    }

    @Test
    public void viewerShowsCapturedLines() throws Exception {
        TestPage page = TestPage.start();
        page.weex("LogcatViewModule", "startLog");
        page.weex("LogcatViewModule", "showLog", false);
        // showLog(false) opens a dialog, and the LogcatView is the first child of that dialog's
        // content frame.
        LogcatView view = (LogcatView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        android.util.Log.w("Lesson", "shown in the viewer");
        // Lines reach the viewer asynchronously, so the test waits for the "W Lesson:" formatted
        // line instead of checking once.
        TestPage.await(() -> shown(view, "W Lesson: shown in the viewer"));

        page.weex("LogcatViewModule", "pauseLog");
        android.util.Log.w("Lesson", "while paused");
        // Gives the reader time to take in the paused line, so the absence check below means
        // something.
        Thread.sleep(500);
        page.weex("LogcatViewModule", "resumeLog");
        android.util.Log.w("Lesson", "after resume");
        TestPage.await(() -> shown(view, "after resume"));
        // Runs only after the resumed line is shown, so any paused line would already have
        // arrived.
        assertFalse(shown(view, "while paused"));

        page.weex("LogcatViewModule", "releaseLog");
        // After release the static line store must be empty.
        assertTrue(LogcatManager.getLines().isEmpty());
    }
}
