/*
 * A static logger that acts only while LogConfig.isDebug is true. Each call writes to the Android
 * log, then posts a message with what set to 1 to FileUtils.sHandler. That message carries a
 * MessageInfo with the log directory, a one-letter priority, the tag and the text. The tag from
 * the last two-argument call becomes TAG, the default for the one-argument overloads.
 */
package com.iflytek.logcatView;

import android.app.Application;
import android.os.Message;
import android.util.Log;

import com.iflytek.logcatView.core.LogcatView;
import com.iflytek.logcatView.crash.CrashHandler;
import com.iflytek.logcatView.utils.FileUtils;
import com.iflytek.logcatView.utils.MessageInfo;

/**
 * 日志输出工具类
 */
public class LogUtils {

    public static String TAG = "LogUtils";
    private static final String VERBOSE = "V";
    private static final String DEBUG = "D";
    private static final String INFO = "I";
    private static final String WARN = "W";
    private static final String ERROR = "E";

    /**
     * 只有在开启了调试模式中才会生成日志文件
     *
     * @param debug 是否调试模式，调试模式会打印日志并输出到日志文件中
     */
    public static void setDebug(Application application, boolean debug) {
        // These are the same switches as Logcat.init, except isHttpDebug, which is left unchanged
        // here.
        LogConfig.sApp = application;
        LogConfig.isDebug = debug;
        LogConfig.isCrashCapture = debug;
        LogConfig.isClearExpired = debug;
        LogcatView.isNoFilter = debug;
        // The crash handler is set up only when debug is true; passing false makes no call to
        // remove one set up earlier.
        if (LogConfig.isCrashCapture) {
            CrashHandler.getInstance().init(application);
        }
    }

    //----------------------日志等级----------------------
    public static void v(String msg) {
        v(TAG, msg);
    }

    public static void v(String tag, String msg) {
        if (LogConfig.isDebug) {
            // The tag is sticky: after d("Net", "x"), a later d("y") also logs under "Net".
            TAG = tag;
            Log.v(TAG, msg);
            sendMessage(LogConfig.LOG_FILE_DIR, VERBOSE, TAG, msg, 1);
        }
    }


    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        if (LogConfig.isDebug) {
            TAG = tag;
            Log.d(TAG, msg);
            sendMessage(LogConfig.LOG_FILE_DIR, DEBUG, TAG, msg, 1);
        }
    }


    public static void i(String msg) {
        i(TAG, msg);
    }

    public static void i(String tag, String msg) {
        if (LogConfig.isDebug) {
            TAG = tag;
            Log.i(TAG, msg);
            sendMessage(LogConfig.LOG_FILE_DIR, INFO, TAG, msg, 1);
        }
    }

    public static void w(String msg) {
        w(TAG, msg);
    }

    public static void w(String tag, String msg) {
        if (LogConfig.isDebug) {
            TAG = tag;
            Log.w(TAG, msg);
            sendMessage(LogConfig.LOG_FILE_DIR, WARN, TAG, msg, 1);
        }
    }


    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void e(Exception e) {
        e(TAG, e);
    }

    public static void e(String tag, String msg) {
        if (LogConfig.isDebug) {
            TAG = tag;
            Log.e(TAG, msg);
            sendMessage(LogConfig.LOG_FILE_DIR, ERROR, TAG, msg, 1);
        }
    }

    public static void e(String tag, Exception e) {
        // The exception's message is passed as the text.
        e(tag, e.getMessage(), e);
    }

    public static void e(String tag, String msg, Exception e) {
        if (LogConfig.isDebug) {
            TAG = tag;
            Log.e(TAG, e.getMessage(), e);
            // Both the Android log line and the posted message take their text from
            // e.getMessage().
            sendMessage(LogConfig.LOG_FILE_DIR, ERROR, TAG, e.getMessage(), 1);
        }
    }

    private static void sendMessage(String dir, String priority, String tag, String text, int what) {
        // Message.obtain takes a message from the platform pool instead of allocating a new one.
        Message message = Message.obtain();
        MessageInfo messageInfo = new MessageInfo();
        messageInfo.setDir(dir);
        messageInfo.setPriority(priority);
        messageInfo.setTag(tag);
        messageInfo.setText(text);
        // Every caller in this class passes 1.
        message.what = what;
        message.obj = messageInfo;
        // sendMessage only queues the message; the write happens when sHandler processes it, not
        // during this call.
        FileUtils.sHandler.sendMessage(message);
    }
}
