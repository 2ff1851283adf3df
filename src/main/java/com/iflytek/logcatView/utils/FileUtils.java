/*
 * Appends single formatted log lines to text files under the app's external cache directory, and
 * prunes old .log files there. Write and delete requests arrive as messages on a main-looper
 * handler. A write message stores its payload in the shared static info and runs writeLogToFile,
 * which reads that payload and then resets it. A write may also post a delete message, so pruning
 * runs later on the main thread, after the current message finishes. The four-argument overload
 * takes its fields directly and posts a prune request without consulting isClearExpired.
 */
package com.iflytek.logcatView.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;

import com.iflytek.logcatView.LogConfig;
import com.iflytek.logcatView.LogUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FileUtils {

    public static final int HANDLER_DEFAULT = 3;
    public static final int HANDLER_WRITE = 1;
    public static final int HANDLER_DELETE = 2;
    private static SimpleDateFormat sLogoutSdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Pending write payload. Each HANDLER_WRITE message replaces it, and every no-argument write
     * resets it to an empty MessageInfo, so a later call does not repeat the previous line's
     * fields.
     */
    private static MessageInfo info = new MessageInfo();
    private static Runnable mWriteRunnable = new Runnable() {
        @Override
        public void run() {
            writeLogToFile();
        }
    };
    /**
     * Bound to the main looper, so any thread may log; handleMessage runs on the main thread.
     */
    public static Handler sHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            // Any other what, including HANDLER_DEFAULT, is ignored.
            switch (msg.what) {
                default:
                    break;
                case HANDLER_WRITE:
                    // The payload must be a MessageInfo; the write then runs synchronously on the
                    // main thread.
                    info = (MessageInfo) msg.obj;
                    mWriteRunnable.run();
                    break;
                case HANDLER_DELETE:
                    clearExpiredLogFile((String) msg.obj);
                    break;
            }
        }
    };

    public static void writeLogToFile() {
        BufferedWriter bf = null;
        try {
            // If something that is not a directory sits at this path, it is removed so mkdirs can
            // create the folder; when the path is absent, delete does nothing.
            File logPath = new File(LogConfig.sApp.getExternalCacheDir(),info.getDir());
            if (!logPath.isDirectory()) {
                logPath.delete();
            }
            if (!logPath.exists()) {
                logPath.mkdirs();
            }
            if (LogConfig.isClearExpired) {
                Message msg = Message.obtain();
                msg.what = HANDLER_DELETE;
                msg.obj = logPath.getAbsolutePath();
                sHandler.sendMessage(msg);
            }
            //按天存日志
            File logFile = new File(logPath,
                    LogConfig.LOG_FILE_NAME
                            + new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(new Date()) + ".log");
            // Same replace-then-create handling as the directory: anything at this name that is
            // not a regular file is deleted before createNewFile.
            if (!logFile.isFile()) {
                logFile.delete();
            }
            if (!logFile.exists()) {
                logFile.createNewFile();
            }
            // Opens the file in append mode, so each write in the same day adds one line to the
            // same file, in the form timestamp|priority|---tag---text.
            bf = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(logFile,
                    true),Charset.forName("UTF-8")));
            bf.write(sLogoutSdf.format(new Date())+"|"+info.getPriority()+"|---"+info.getTag()+"---"+info.getText());
            bf.newLine();
            bf.flush();
        } catch (IOException e) {
            LogUtils.e(e);
        } finally {
            // The reset also happens after an IOException, so a failed line is dropped rather than
            // retried.
            info = new MessageInfo();
            try {
                if (bf != null) {
                    bf.close();
                }
            } catch (IOException e) {
            }
        }
    }

    public static void writeLogToFile(String dir, String priority, String tag, String text) {
        BufferedWriter bf = null;
        try {
            File logPath = new File(LogConfig.sApp.getExternalCacheDir(), dir);
            if (!logPath.isDirectory()) {
                logPath.delete();
            }
            if (!logPath.exists()) {
                logPath.mkdirs();
            }
            Message msg = Message.obtain();
            msg.what = HANDLER_DELETE;
            msg.obj = logPath.getAbsolutePath();
            sHandler.sendMessage(msg);
            // The name includes hour, minute and second (kk gives hours 1-24), so calls in
            // different seconds go to separate files and only calls within the same second share
            // one.
            File logFile = new File(logPath,
                    LogConfig.LOG_FILE_NAME
                            + new SimpleDateFormat("yyyyMMdd_kkmmss", Locale.getDefault()).format(new Date()) + ".log");
            if (!logFile.isFile()) {
                logFile.delete();
            }
            if (!logFile.exists()) {
                logFile.createNewFile();
            }
            bf = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(logFile,
                    true),Charset.forName("UTF-8")));
            bf.write(sLogoutSdf.format(new Date())+"|"+priority+"|---"+tag+"---"+text);
            bf.newLine();
            bf.flush();
        } catch (IOException e) {
            LogUtils.e(e);
        } finally {
            try {
                if (bf != null) {
                    bf.close();
                }
            } catch (IOException e) {
            }
        }
    }

    public static void clearExpiredLogFile(String dirPath) {
        try {
            File f = new File(dirPath);
            File[] files = f.listFiles();
            // listFiles returns null when the path is not a readable directory, and then there is
            // nothing to prune.
            if (null == files) {
                return;
            }
            for (File m : files) {
                if (!m.isDirectory() && m.getName().endsWith(".log")) {
                    // Age is measured from the last modification. With LOG_FILE_EXPIRED_DAYS at 7,
                    // the cutoff is 7 × 86,400,000 = 604,800,000 ms, and only older non-directory
                    // .log entries are deleted.
                    if (System.currentTimeMillis() - m.lastModified() > (LogConfig.LOG_FILE_EXPIRED_DAYS * 24 * 60 * 60 * 1000L)) {
                        m.delete();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
