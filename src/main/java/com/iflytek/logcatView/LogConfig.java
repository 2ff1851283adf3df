/*
 * Static, mutable settings shared across the logger, crash capture and file output; Logcat.init
 * and LogUtils.setDebug overwrite them, and sApp holds the application they were given.
 */
package com.iflytek.logcatView;

import android.app.Application;

/**
 * 日志配置类
 */
public class LogConfig {

    public static String LOG_FILE_DIR = "logcat";
    public static String LOG_FILE_NAME = "log_auto";
    public static int LOG_FILE_EXPIRED_DAYS = 1;

    //是否开启调试模式
    public static boolean isDebug = false;
    //是否开启okhttp的日志打印
    public static boolean isHttpDebug = false;
    //是否开启java异常捕获
    public static boolean isCrashCapture = false;
    //是否清除过期的日志文件
    public static boolean isClearExpired = true;
    public static Application sApp = null;

}
