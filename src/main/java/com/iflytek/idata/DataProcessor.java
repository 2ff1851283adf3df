/*
 * Singleton that moves analytics work (events, errors, page timing, logs, sending and config
 * updates) onto one single-thread executor, so each job runs off the caller's thread and in the
 * order it was submitted. init must come first. It stores the application context that later tasks
 * receive, registers a receiver for two collector broadcasts that decide which package hosts the
 * service, and queues loading of saved config followed by an update check. Settings and session
 * state are shared through static CollectorConfig fields. Page timing pairs share
 * MessageTemp.pageStack, which pageBegin and pageEnd touch only from the executor thread.
 */
package com.iflytek.idata;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.iflytek.idata.config.CollectorConfig;
import com.iflytek.idata.entity.ErrorEntity;
import com.iflytek.idata.entity.EventEntity;
import com.iflytek.idata.task.BackgroundTask;
import com.iflytek.idata.task.ErrorTask;
import com.iflytek.idata.task.EventTask;
import com.iflytek.idata.task.LogTask;
import com.iflytek.idata.task.PauseTask;
import com.iflytek.idata.task.ResumeTask;
import com.iflytek.idata.task.SendTask;
import com.iflytek.idata.task.SystemConfigUpdateTask;
import com.iflytek.idata.task.UpdateConfigTask;
import com.iflytek.idata.util.FucUtil;
import com.iflytek.idata.util.Logging;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class DataProcessor {
    private static final String TAG = "Collector";
    private static final String KEY_PKG_NAME = "pkg_name";

    /**
     * Has exactly one worker thread, so queued tasks never overlap and run first-in, first-out;
     * the page stack relies on this and needs no locking here.
     */
    private ExecutorService pool;
    /**
     * Stays null until init gets a non-null context, and tasks built before that receive null.
     */
    private Context mApplicationContext;
    /**
     * Volatile so the double-checked locking in getDataProcessor publishes a fully built instance
     * to other threads.
     */
    private volatile static DataProcessor mInstance;

    private DataProcessor() {
        pool = Executors.newSingleThreadExecutor();
    }

    /**
     * 注册收取服务响应广播接收器
     */
    void init(Context context) {
        if (context != null) {
            mApplicationContext = context.getApplicationContext();
            BroadcastReceiver serviceStartResultReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent != null) {
                        onBroadcastReceive(intent);
                    }
                }
            };
            IntentFilter filter = new IntentFilter("com.iflytek.collector.action.SERVICE_START");
            filter.addAction("com.iflytek.collector.action_CHECK_START_RESULT");
            mApplicationContext.registerReceiver(serviceStartResultReceiver, filter);
        }
        // Runs on the pool, so any task queued after init starts only once the saved config has
        // loaded.
        pool.execute(new Runnable() {
            @Override
            public void run() {
                initConfig();
                checkConfigUpdate();
            }
        });

    }


    private void onBroadcastReceive(Intent intent) {
        String action = intent.getAction();
        if (!TextUtils.isEmpty(action)) {
            if ("com.iflytek.collector.action.SERVICE_START".equals(action)) {
                String pkgName = intent.getStringExtra(KEY_PKG_NAME);
                // A start confirmation counts only if a start intent was already sent and the
                // broadcast carries a package name.
                if (CollectorConfig.HAS_SEND_START_INTENT && !TextUtils.isEmpty(pkgName)) {
                    Logging.i(TAG, "service start success");
                    CollectorConfig.SERVICE_START_SUCC = true;
                }
            } else if ("com.iflytek.collector.action_CHECK_START_RESULT".equals(action)) {
                // This broadcast works as a timeout: if no confirmation has arrived by then, the
                // app's own package name becomes the service package.
                if (!CollectorConfig.SERVICE_START_SUCC) {
                    Logging.i(TAG, "service start timeout, use default");
                    CollectorConfig.SERVICE_PKG_NAME = mApplicationContext.getPackageName();
                }
            }
        }
    }

    /**
     * 初始化配置
     */
    private void initConfig() {
        Logging.i(TAG, "init config");
        SharedPreferences sp = DataStorage.getSysConfigSp(mApplicationContext);
        if (sp != null) {
            // Each read falls back to the current CollectorConfig value, so a missing key leaves
            // the default unchanged.
            CollectorConfig.RESTART_INTERVAL = sp.getLong("session_restart_interval", CollectorConfig.RESTART_INTERVAL);
            String headParams = sp.getString("header_params", "");
            // An empty or missing header string keeps the existing HEADER_PARAMS instead of
            // parsing "".
            if (!TextUtils.isEmpty(headParams))
                CollectorConfig.HEADER_PARAMS = JsonHelper.parseHeaderParams(headParams);
            //设置发送服务收取间隔
            CollectorConfig.SEND_INTERVAL = sp.getLong("send_interval", CollectorConfig.SEND_INTERVAL);
            Logging.i(TAG, "config init : restart_interval = " + CollectorConfig.RESTART_INTERVAL + ",send_interval = "
                    + CollectorConfig.SEND_INTERVAL + ",head params = " + headParams);
        }
    }

    public static DataProcessor getDataProcessor() {
        // The unlocked check skips synchronization once the instance exists, and the second check
        // inside the lock stops two threads from each creating one.
        if (mInstance == null) {
            synchronized (DataProcessor.class) {
                if (mInstance == null) {
                    mInstance = new DataProcessor();
                }
            }
        }
        return mInstance;
    }

    /**
     * event 事件入库
     */
    public synchronized void eventProcess(String idString, long durationLong, Map<String, String> label, String type,
                                          String optionType, String appOptions,String adid) {
        // Mode 0 is a complete event that carries its own duration; eventBeginProcess passes 1 and
        // eventEndProcess passes 2, and both use "custom" as adid.
        pool.execute(new EventTask(mApplicationContext, 0, idString, type, label, durationLong, optionType,
                appOptions,adid));
    }

    /**
     * event begin事件开始
     */
    public void eventBeginProcess(String idString, Map<String, String> label, String event_type, String optionType,
                                  String appOptions) {
        pool.execute(new EventTask(mApplicationContext, 1, idString, event_type, label, 0, optionType,
                appOptions,"custom"));
    }

    /**
     * event end事件结束
     */
    public void eventEndProcess(String idString) {
        pool.execute(new EventTask(mApplicationContext, 2, idString, null, null, 0, null, null,"custom"));

    }


    /**
     * error错误信息入库
     */
    public synchronized void errorProcess(String errorType, String errorInfo) {
        // Fields are filled on the calling thread, so the SID and timestamp reflect the moment of
        // the error, not when the queued task runs.
        ErrorEntity entity = new ErrorEntity();
        entity.sid = CollectorConfig.SID;
        entity.startTp = System.currentTimeMillis();
        entity.msg = FucUtil.StringFilter(errorInfo);
        entity.errorType = errorType;
        entity.appver = FucUtil.getAppVersion(mApplicationContext);
        entity.ramSize = FucUtil.getMemorySize(mApplicationContext);
        entity.romSize = FucUtil.getRomSize(mApplicationContext);
        pool.execute(new ErrorTask(mApplicationContext, entity));
    }


    /**
     * 恢复数据处理
     */
    public void resumeProcess(Context activity) {
        // Records the resumed activity class so that pauseProcess can match its pause to this
        // resume.
        CollectorConfig.PAGE_NAME = activity.getClass().getName();
        pool.execute(new ResumeTask(activity.getApplicationContext()));
    }

    /**
     * 暂停数据处理
     */
    public void pauseProcess(Context activity) {
        String currentName = activity.getClass().getName();
        // Example: resume ActivityA, then pause ActivityB, and the names differ, so no PauseTask
        // is queued and only a debug line is logged.
        if (currentName.equals(CollectorConfig.PAGE_NAME)) {
            pool.execute(new PauseTask(activity));
        } else {
            Logging.d(TAG, "onPause called without context from corresponding onResume");
        }
    }

    /**
     * page_start事件处理
     */
    public void pageBegin(final String pageName) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                try {
                    EventEntity EventEntity = new EventEntity();
                    EventEntity.type = "page";
                    EventEntity.startTp = System.currentTimeMillis();
                    EventEntity.idString = pageName;
                    // The entry waits here with its start time until a pageEnd with the same name
                    // pops it.
                    MessageTemp.pageStack.push(EventEntity);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        pool.execute(task);
    }

    /**
     * page_end事件处理
     */
    public void pageEnd(final String pageName) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                try {
                    EventEntity EventEntity;
                    // Only the top entry can close. Example: begin "A", begin "B", then end "A"
                    // finds "B" on top, so nothing is recorded and both entries stay on the stack.
                    if (!MessageTemp.pageStack.isEmpty() && MessageTemp.pageStack.peek().idString.equals(pageName)) {
                        EventEntity = MessageTemp.pageStack.pop();
                        EventEntity.sid = CollectorConfig.SID;
                        // Example: startTp 1000 and a current time of 4500 give durationLong 3500
                        // ms.
                        EventEntity.durationLong = System.currentTimeMillis() - EventEntity.startTp;
                        //添加uid数据
                        if (CollectorConfig.BIND && !TextUtils.isEmpty(CollectorConfig.CurrentUid)) {
                            EventEntity.uid = CollectorConfig.CurrentUid;
                        }
                        DataStorage.addEvent(mApplicationContext, EventEntity);
                    } else {
                        Logging.d(TAG, "onPageEnd called without 'PageName' from corresponding onPageStart");
                    }
                } catch (Throwable e) {
                    // Catching Throwable keeps a failure inside this job from escaping into the
                    // executor; it is only printed.
                    e.printStackTrace();
                }

            }

        };
        pool.execute(task);
    }


    public void logProcess(JSONObject logMsg, boolean isReal) {
        // isReal is passed through unchanged, and LogTask decides what it means.
        pool.execute(new LogTask(mApplicationContext, logMsg, isReal));
    }

    /**
     * 发送数据处理
     */
    public void send() {
        pool.execute(new SendTask(mApplicationContext));
    }

    public void updateProcess(OnlineConfigListener listener) {
        pool.execute(new UpdateConfigTask(mApplicationContext, listener, "custom"));
    }

    /**
     * 定时检查配置文件是否更新
     */
    private void checkConfigUpdate() {
        try {
            SharedPreferences sp = DataStorage.getStateSp(mApplicationContext);
            if (sp != null) {
                // If the key is missing, lastConfigCheckTime is 0, so the elapsed time equals the
                // current epoch time and exceeds any interval smaller than that, which triggers
                // the check.
                long lastConfigCheckTime = sp.getLong("last_check_time", 0);
                if ((System.currentTimeMillis() - lastConfigCheckTime) > CollectorConfig.CONFIG_CHECK_INTERVAL) {
                    // This already runs on the pool, so the update task is queued behind the
                    // current job rather than running inline; it gets no listener and the source
                    // "client_android", whereas updateProcess passes "custom".
                    pool.execute(new SystemConfigUpdateTask(mApplicationContext, null, "client_android"));
                }
            }
        } catch (Exception e) {
            Logging.e(TAG, "check system config error " + e.toString());
        }
    }

    public void stopProcess(Context context) {
        // Receives the caller's context as given, not the stored application context, along with a
        // true flag.
        pool.execute(new BackgroundTask(context,true));
    }

}
