/*
 * Entry point that sets every LogConfig switch from one debug flag and sets up the crash handler
 * when that flag is on. It can also add a body-level OkHttp logging interceptor that sends each
 * line through LogUtils.i under the tag "okhttp-log".
 */
package com.iflytek.logcatView;

import android.app.Application;

import com.iflytek.logcatView.core.LogcatView;
import com.iflytek.logcatView.crash.CrashHandler;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

public class Logcat {

    /**
     * 初始化方法，是否开启调试模式(日志打印)
     */
    public static void init(Application application, boolean debug) {
        LogConfig.sApp = application;
        LogConfig.isDebug = debug;
        LogConfig.isHttpDebug = debug;
        LogConfig.isCrashCapture = debug;
        LogConfig.isClearExpired = debug;
        LogcatView.isNoFilter = debug;
        if (LogConfig.isCrashCapture) {
            CrashHandler.getInstance().init(application);
        }
    }

    /**
     * 此方法如果只在正式版使用时，不需要配置
     * 否则必须配置，debug模式打印相关日志
     */
    public static void logHttpClient(OkHttpClient.Builder builder) {
        // isHttpDebug is read when the builder is configured, so init must run first; before that,
        // this adds nothing.
        if (LogConfig.isHttpDebug) {
            HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(message -> LogUtils.i("okhttp-log", message));
            // BODY level logs request and response lines, headers and bodies.
            loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
            builder.addInterceptor(loggingInterceptor);
        }
    }

    /**
     * 设置日志输出文件夹
     * 在输出日志之前必须调用，否则无效
     *
     * @param logFileDir 日志文件夹
     */
    public static void setLogFileDir(String logFileDir) {
        // LogUtils reads LOG_FILE_DIR on each call, so a change applies only to messages logged
        // after it.
        LogConfig.LOG_FILE_DIR = logFileDir;
    }
}
