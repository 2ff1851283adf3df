/*
 * Installs one process-wide default uncaught-exception handler. On a crash it optionally stores a
 * crash record, ends the session, calls BackgroundTask.run() directly, and then passes the
 * throwable to the handler installed before it. registerExceptionHandle creates the single
 * instance on its first call; later calls are ignored.
 */
package com.iflytek.idata.util;

import android.content.Context;

import com.iflytek.idata.DataStorage;
import com.iflytek.idata.config.CollectorConfig;
import com.iflytek.idata.entity.ErrorEntity;
import com.iflytek.idata.task.BackgroundTask;
import com.iflytek.idata.task.PauseTask;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * @hide
 * </br>异常捕获并上传工具类</br>
 *
 */
public class ExceptionHandle implements Thread.UncaughtExceptionHandler {

    private Context mContext;

    private Thread.UncaughtExceptionHandler mExceptionHandler;

    private static ExceptionHandle mInstance;

    private ExceptionHandle(Context context) {
        // 捕获异常并上传
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            // 保存默认的异常处理器
            mExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
            // The application context is kept so the static instance does not hold an Activity; it
            // stays null if this branch is skipped.
            mContext = context.getApplicationContext();
        }
    }

    /**
     * 注册异常处理器
     *
     * @param context 上下文环境
     */
    public static void registerExceptionHandle(Context context) {
        if (mInstance == null) {
            mInstance = new ExceptionHandle(context);
        }
    }

    /**
     * The pause and the upload happen even when IS_CAPTURE is false; only the crash record depends
     * on it.
     */
    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // 如果需要捕获异常
        if (CollectorConfig.IS_CAPTURE) {
            String error = getErrorInfo(ex);

            ErrorEntity entity = new ErrorEntity();

            entity.sid = CollectorConfig.SID;
            entity.msg = FucUtil.StringFilter(error);
            entity.startTp = System.currentTimeMillis();
            entity.errorType = "crash";
            entity.appver = FucUtil.getAppVersion(mContext);
            entity.ramSize = FucUtil.getMemorySize(mContext);
            entity.romSize = FucUtil.getRomSize(mContext);

            // 先将异常存入数据库中
            DataStorage.addError(mContext, entity);
        }
        // 会话结束
        new PauseTask(mContext).appPause();
        // 上传所有数据
        new BackgroundTask(mContext, false).run();
        // Chaining last means the earlier handler sees the crash only after the local recording
        // and upload have finished.
        if (mExceptionHandler != null) {
            mExceptionHandler.uncaughtException(thread, ex);
        }

    }

    /**
     * 获取异常的详细堆栈信息
     *
     * @param ex 异常
     * @return 异常堆栈
     */
    private String getErrorInfo(Throwable ex) {
        if (ex == null) {
            return null;
        }

        String errorInfo = null;
        StringWriter writer = null;
        PrintWriter printWriter = null;
        try {
            writer = new StringWriter();
            printWriter = new PrintWriter(writer);
            ex.printStackTrace(printWriter);
            // Closing flushes the PrintWriter into the StringWriter before its text is read; on
            // failure the method returns null.
            printWriter.close();
            errorInfo = writer.toString();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return errorInfo;
    }
}
