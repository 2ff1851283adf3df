/*
 * A static public entry point for the analytics collector: it holds configuration in
 * CollectorConfig and passes page, event, error, account and free-log calls to the DataProcessor
 * singleton. Each recording method returns silently unless collection is enabled and init has
 * completed. Setters that init reads, such as the ANR and native-crash switches, must be called
 * before init to take effect. init wires the processor, crash and ANR capture and an activity
 * lifecycle listener whose start/stop counting tells DataProcessor when the last visible activity
 * stops.
 */
package com.iflytek.idata;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.iflytek.collector.common.Collector;
import com.iflytek.idata.config.CollectorConfig;
import com.iflytek.idata.nativecrash.NativeCrashHandler;
import com.iflytek.idata.task.AnrCheckTask;
import com.iflytek.idata.task.PauseTask;
import com.iflytek.idata.util.DataUtil;
import com.iflytek.idata.util.ExceptionHandle;
import com.iflytek.idata.util.Logging;
import com.iflytek.collector.common.util.PermissionUtil;

import java.util.Map;

import org.json.JSONObject;

public class IFlyCollector {
    private static final String TAG = "Collector";
    /**
     * Declared but never assigned within this class; init passes app.getApplicationContext()
     * directly instead.
     */
    private static Context mApplicationContext;

    /**
     * 是否进行初始化
     **/
    private static volatile boolean mHasInit = false;

    /**
     * Debug mode is pushed to three places: the log switch, CollectorConfig (read by flush and
     * copyToShareFile) and the common Collector.
     */
    public static void setDebugMode(boolean mode) {
        Logging.setDebugLogging(mode);
        CollectorConfig.DEBUG_MODE = mode;
        Collector.enableDebugMode(mode);
    }

    /**
     * 是否开启数据收集，完全禁止数据采集
     *
     * @param enable true数据收集，false禁止数据收集
     */
    public static void setEnabled(boolean enable) {
        // If this is false when init runs, init returns at once and the collector stays
        // uninitialized even if it is enabled later.
        CollectorConfig.IS_ENABLE = enable;
    }

    /**
     * 设置session延续时长
     *
     * @param sessionContinueMillis session 延续时长,必须大于0
     */
    public static void setSessionContinueMillis(long sessionContinueMillis) {
        // Non-positive values are rejected and the previous RESTART_INTERVAL is kept.
        if (sessionContinueMillis <= 0) {
            Logging.e(TAG, "input millis is not valid ");
            return;
        }
        CollectorConfig.RESTART_INTERVAL = sessionContinueMillis;
    }

    /**
     * 设置发送时间间隔
     *
     * @param sendInterval 发送时间间隔，建议最小1分钟，最大半小时
     */
    public static void setSendInterval(long sendInterval) {
        if (sendInterval < (1 * 60 * 1000) || sendInterval > (30 * 60 * 1000)) {
            Logging.e(TAG, " send interval in invalid");
        }
        // DataStorage.isNeedSend compares time since the last send against this value; zero or a
        // negative value turns off time-based sending there.
        CollectorConfig.SEND_INTERVAL = sendInterval;
    }

    /**
     * 设置应用程序崩溃异常捕获开关
     *
     * @param isCapture true捕获，false关闭
     */
    public static void setCaptureUncaughtException(Boolean isCapture) {
        CollectorConfig.IS_CAPTURE = isCapture;
    }

    /**
     * 是否允许捕获Anr
     *
     * @param SwitchStatus true/false
     */
    public static void setCatchAnr(Boolean SwitchStatus) {
        // Only read inside init, so changes after init do not start or stop ANR checking.
        CollectorConfig.IS_CATCHANR = SwitchStatus;
    }


    /**
     * Native crash捕获开关
     *
     * @param isCatchNative true/false
     */
    public static void setCatchNativeCrash(Boolean isCatchNative) {
        // Only read inside init, so the native handler is started only if this is set beforehand.
        CollectorConfig.IS_CATCHNATIVE = isCatchNative;
    }

    /**
     * 标记页面开始
     *
     * @param pageName 页面名称
     */
    public static void onPageStart(String pageName) {
        if (!CollectorConfig.IS_ENABLE || !mHasInit) {
            return;
        }
        // An empty or null page name is dropped without a log line, unlike an over-long one.
        if (TextUtils.isEmpty(pageName)) {
            return;
        }
        // Names that fail DataUtil.isLegal against LENGTH_MAX are rejected with a warning rather
        // than truncated.
        if (!DataUtil.isLegal(pageName, CollectorConfig.LENGTH_MAX)) {
            Logging.w(TAG, "pageName is large than " + CollectorConfig.LENGTH_MAX);
            return;
        }

        DataProcessor.getDataProcessor().pageBegin(pageName);
    }

    /**
     * 标记页面结束
     *
     * @param pageName 页面名称
     */
    public static void onPageEnd(String pageName) {
        if (!CollectorConfig.IS_ENABLE || !mHasInit) {
            return;
        }
        if (TextUtils.isEmpty(pageName)) {
            return;
        }
        if (!DataUtil.isLegal(pageName, CollectorConfig.LENGTH_MAX)) {
            Logging.w(TAG, "pageName is large than " + CollectorConfig.LENGTH_MAX);
            return;
        }

        DataProcessor.getDataProcessor().pageEnd(pageName);
    }

    /**
     * 标记页面错误
     *
     * @param error_action 错误事件名称
     * @param errorMsg     异常信息
     */
    public static void onError(String error_action, String errorMsg) {
        if (!CollectorConfig.IS_ENABLE || !mHasInit) {
            return;
        }
        DataProcessor.getDataProcessor().errorProcess(error_action, errorMsg);
    }

    /**
     * 立即发送缓存日志,仅在Debug模式下有效,禁止在正式环境使用!
     */
    public static void flush() {
        if (!CollectorConfig.IS_ENABLE || !mHasInit) {
            return;
        }
        // Outside debug mode the call only logs an error, so release builds cannot force a send
        // through this method.
        if (!CollectorConfig.DEBUG_MODE) {
            Logging.e(TAG, " method flush must use in debug mode!");
            return;
        }
        DataProcessor.getDataProcessor().send();
    }

    /**
     * 标记事件
     *
     * @param event_action 事件名称
     */
    public static void onEvent(String event_action) {
        // Every shorter overload funnels into the six-argument form with duration 0 and null
        // extras.
        onEvent(event_action, 0, null, null, null, null);
    }

    /**
     * 标记带持续时间事件
     *
     * @param event_action 事件名称
     * @param duration     持续时长
     */
    public static void onEvent(String event_action, long duration) {
        onEvent(event_action, duration, null, null, null, null);
    }

    /**
     * 标记事件,如支付等
     *
     * @param event_action     事件名称
     * @param eventDuration    事件持续时间，单位为毫秒，不能小于0
     * @param v               事件固定属性，如商品id，类型，优惠券
     */
    public static void onEvent(String event_action, long eventDuration, Map<String, String> v) {
        onEvent(event_action, eventDuration, v, null, null, null);
    }

    /**
     * 标记事件,如支付等
     *
     * @param event_action     事件名称
     * @param eventDuration    事件持续时间，单位为毫秒，不能小于0
     * @param v               事件固定属性，如商品id，类型，优惠券
     * @param label            事件的自定义属性，可为null
     */
    public static void onEvent(String event_action, long eventDuration, Map<String, String> v, String label) {
        onEvent(event_action, eventDuration, v, label, null, null);
    }

    /**
     * 标记事件,如支付等
     *
     * @param event_action     事件名称
     * @param eventDuration    事件持续时间，单位为毫秒，不能小于0
     * @param v               事件属性，如商品id，类型，优惠券
     * @param label            事件的自定义属性，可为null
     * @param element_id       界面元素id
     * @param element_type     元素所属控件类型,如button,TextView等
     *
     */
    public static void onEvent(String event_action, long eventDuration, Map<String, String> v, String label, String element_id, String element_type) {
        if (!CollectorConfig.IS_ENABLE || !mHasInit) {
            return;
        }
        // A zero duration is accepted; only negative values are rejected.
        if (eventDuration < 0) {
            Logging.w(TAG, "event duration is invalid");
            return;
        }

        // Public events are tagged "custom"; bindUser and unBindUser use the same path with the
        // tag "account".
        DataProcessor.getDataProcessor().eventProcess(event_action, eventDuration, v, label, element_id, element_type, "custom");
    }

    /**
     * 标记带持续时间事件
     *
     * @param event_action 事件名称
     */
    public static void onEventBegin(String event_action) {
        onEventBegin(event_action, null, null, null, null);
    }

    /**
     * 标记带持续时间事件
     *
     * @param event_action 事件名称
     * @param v            参数
     */
    public static void onEventBegin(String event_action, Map<String, String> v) {
        onEventBegin(event_action, v, null, null, null);
    }

    /**
     * 标记带持续时间事件
     *
     * @param event_action 事件名称
     * @param v            参数
     * @param label        标签
     */
    public static void onEventBegin(String event_action, Map<String, String> v, String label) {
        onEventBegin(event_action, v, label, null, null);
    }

    /**
     * 标记带持续时间事件
     *
     * @param event_action 事件名称
     * @param v            参数
     * @param label        标签
     * @param element_id   元素id
     * @param element_type 元素类型
     */
    public static void onEventBegin(String event_action, Map<String, String> v, String label, String element_id, String element_type) {
        if (!CollectorConfig.IS_ENABLE || !mHasInit) {
            return;
        }
        // Unlike onEvent, no duration is checked here because none is passed.
        DataProcessor.getDataProcessor().eventBeginProcess(event_action, v, label, element_id, element_type);
    }


    /**
     * 标记事件结束
     *
     * @param event_action 事件名称
     */
    public static void onEventEnd(String event_action) {
        if (!CollectorConfig.IS_ENABLE || !mHasInit) {
            return;
        }
        DataProcessor.getDataProcessor().eventEndProcess(event_action);
    }

    /**
     * 存储用户自由日志
     *
     * @param json json格式日志
     * @param send true标示立刻发送，false稍后发送
     */
    public static void freeLog(JSONObject json, boolean send) {
        if (!CollectorConfig.IS_ENABLE || !mHasInit) {
            return;
        }
        DataProcessor.getDataProcessor().logProcess(json, send);
    }

    /**
     * 获取在线参数
     *
     * @param context 上下文
     * @param key     key
     * @return key对应的value
     */
    public static String getCustomConfig(Context context, String key) {
        // Returns "" when disabled, not initialized, given a null context or an empty key, or when
        // the key is absent.
        if (!CollectorConfig.IS_ENABLE || !mHasInit) {
            return "";
        }
        String defaultValue = "";
        if (context != null && !TextUtils.isEmpty(key)) {
            SharedPreferences dauhbSp = DataStorage.getOnlineParamtersSp(context);
            if (dauhbSp != null) {
                // Only values already stored in the online-parameter preferences are returned;
                // nothing is fetched here.
                defaultValue = dauhbSp.getString(key, defaultValue);
            }
        }
        return defaultValue;
    }

    /**
     * 在线参数更新回调
     *
     * @param mOnlineUpdateListener {@link OnlineConfigListener}
     */
    public static void updateCustomConfig(OnlineConfigListener mOnlineUpdateListener) {
        if (!CollectorConfig.IS_ENABLE || !mHasInit) {
            return;
        }
        DataProcessor.getDataProcessor().updateProcess(mOnlineUpdateListener);
    }

    /**
     * 记录应用离开
     *
     * @param context 上下文
     */
    public static void onKillProcess(Context context) {
        if (!CollectorConfig.IS_ENABLE || !mHasInit) {
            return;
        }
        // Runs the pause handling on the application context so the caller's activity is not kept.
        new PauseTask(context.getApplicationContext()).appPause();
    }

    /**
     * 绑定用户
     *
     * @param uid 用户id，不能为空
     * @param map 参数
     */
    public static void bindUser(@NonNull String uid, Map<String, String> map) {
        if (!CollectorConfig.IS_ENABLE || !mHasInit) {
            return;
        }
        // A second bind is refused only while BIND is true and a non-empty uid is stored.
        if (CollectorConfig.BIND && !TextUtils.isEmpty(CollectorConfig.CurrentUid)) {
            Logging.e(TAG, "already bind, unbind first");
            return;
        }
        if (TextUtils.isEmpty(uid)) {
            Logging.e(TAG, "uid cannot empty!");
            return;
        }
        // The uid and bound flag are set before the login event is processed.
        CollectorConfig.CurrentUid = uid;
        CollectorConfig.BIND = true;
        DataProcessor.getDataProcessor().eventProcess("user_login", 0L, map, null, null, null, "account");

    }


    public static void unBindUser() {
        if (!CollectorConfig.IS_ENABLE || !mHasInit) {
            return;
        }
        if (CollectorConfig.BIND) {
            // Records a user_logout event with the "account" tag; no event is recorded when
            // nothing is bound.
            DataProcessor.getDataProcessor().eventProcess("user_logout", 0L, null, null, null, null, "account");
        } else {
            Logging.e(TAG, "no user bind,cannot unbind");
        }
    }


    /**
     * @param app
     * @param app_id         应用开发者定义的应用唯一标识，非必填项
     * @param channel_id     应用渠道，非必填项
     * @param autoPageEnable 是否开启全自动页面统计模式，根据打开/关闭Activity自动获取页面名称
     * @param idSource       源节点应用appid
     */
    public static void init(@NonNull Application app, String app_id, String channel_id, boolean autoPageEnable, String idSource) {
        // Repeat calls after a successful init are ignored, so the ids and lifecycle listener are
        // applied only once.
        if (!CollectorConfig.IS_ENABLE || mHasInit) {
            return;
        }

        // The processor is initialized before ids are stored, and only the application context is
        // passed on, so no activity is held.
        DataProcessor.getDataProcessor().init(app.getApplicationContext());

        CollectorConfig.APP_ID = app_id;
        CollectorConfig.CHANNEL_ID = channel_id;
        CollectorConfig.IS_AUTO_PAGE_MODE = autoPageEnable;

        // An empty idSource keeps the existing APP_ID_SOURCE, which copyToShareFile reports as
        // AppInfo.source.
        if (!TextUtils.isEmpty(idSource)) {
            CollectorConfig.APP_ID_SOURCE = idSource;
        }
        //注册异常捕获
        ExceptionHandle.registerExceptionHandle(app.getApplicationContext());
        //anr捕获
        if (CollectorConfig.IS_CATCHANR) {
            Logging.d(TAG, "check anr task");
            AnrCheckTask anrCheckTask = new AnrCheckTask(app.getApplicationContext());
            anrCheckTask.discoverANR();
        }

        //native crash 捕获
        if (CollectorConfig.IS_CATCHNATIVE) {
            try {
                Logging.d(TAG, "check native crash");
                // Exceptions while starting the native handler are caught and logged, so init goes
                // on; an ANR task failure is not caught.
                NativeCrashHandler nativeCrashHelper = new NativeCrashHandler(app.getApplicationContext());
                nativeCrashHelper.start();
            } catch (Exception e) {
                Logging.e(TAG, "check native crash error : " + e);
            }
        }


        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {

            }

            @Override
            public void onActivityStarted(Activity activity) {
                // Counts started activities. Example: A starts (1), B starts (2), A stops (1), B
                // stops (0), and only the last stop calls stopProcess.
                CollectorConfig.ACTIVITY_COUNT++;
            }

            @Override
            public void onActivityResumed(Activity activity) {
                //检查权限，如果未包含权限，则不采集resume事件
                if (PermissionUtil.lacksPermissions(activity.getApplicationContext())) {
                    return;
                }
                DataProcessor.getDataProcessor().resumeProcess(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
                //检查权限，如果未包含权限，则不采集pause事件
                if (PermissionUtil.lacksPermissions(activity.getApplicationContext())) {
                    return;
                }
                DataProcessor.getDataProcessor().pauseProcess(activity);
            }

            @Override
            public void onActivityStopped(Activity activity) {
                // Start and stop are not gated by the permission check, so the count stays
                // balanced even when resume and pause are skipped.
                CollectorConfig.ACTIVITY_COUNT--;
                if (CollectorConfig.ACTIVITY_COUNT == 0) {
                    // Zero started activities means the app has left the foreground, so the
                    // application context is passed to stopProcess.
                    DataProcessor.getDataProcessor().stopProcess(activity.getApplicationContext());
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
        // Set last, so an exception earlier in init leaves the collector uninitialized and its
        // public methods inert.
        mHasInit = true;
    }

    /**
     * 初始化
     *
     * @param app
     * @param app_id         应用开发者定义的应用唯一标识，非必填项
     * @param channel_id     应用渠道，非必填项
     * @param autoPageEnable 是否开启全自动页面统计模式，根据打开/关闭Activity自动获取页面名称
     */
    public static void init(@NonNull Application app, String app_id, String channel_id, boolean autoPageEnable) {
        init(app, app_id, channel_id, autoPageEnable, null);
    }

    /**
     * 初始化
     *
     * @param app
     * @param autoPageEnable 是否开启全自动页面统计模式，根据打开/关闭Activity自动获取页面名称
     */
    public static void init(@NonNull Application app, boolean autoPageEnable) {
        // Initializes without an app id, channel or source override.
        init(app, null, null, autoPageEnable, null);
    }

    /**
     * 初始化
     *
     * @param app
     */
    public static void init(@NonNull Application app) {
        // The simplest form also enables automatic page tracking.
        init(app, null, null, true, null);
    }


    /**
     * 设置请求header，为空时忽略
     *
     * @param headers header参数
     */
    public static void setHeaderParams(Map<String, String> headers) {
        // A null or empty map leaves the previous headers in place. The map object itself is
        // stored, so later changes to it are seen through HEADER_PARAMS.
        if (null != headers && !headers.isEmpty()) {
            CollectorConfig.HEADER_PARAMS = headers;
        }
    }

    /**
     * 设置自定义日志发送地址
     *
     * @param url 日志接收url
     */
    public static void setLogDestination(String url) {
        if (!TextUtils.isEmpty(url)) {
            // An empty url is ignored. DEST_URL is also copied into AppInfo.destination by
            // DataStorage.copyToShareFile.
            CollectorConfig.DEST_URL = url;
        }
    }

    /**
     * 设置自定义在线参数拉取地址
     *
     * @param url 在线参数拉取url
     */
    public static void setConfigDestination(String url) {
        if (!TextUtils.isEmpty(url)) {
            // An empty url keeps the current config update address.
            CollectorConfig.URL_CONFIG_UPDATE = url;
        }
    }

    public static String getCurrentSessionId() {
        return CollectorConfig.SID;
    }

}
