/*
 * Requests the system configuration and stores it. packageParams builds a form-style query of
 * appid, last config time, type and source. On status "1", updateData saves the server's
 * last_config_time and wipes the sys config preferences. It then refills them with the restart
 * interval, send interval and header params found in params. On status "0" the preferences are
 * wiped, and on any other status they are left alone. Whenever the method reaches its end,
 * LAST_CHECK_TIME is set to now.
 */
package com.iflytek.idata.task;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.iflytek.idata.DataStorage;
import com.iflytek.idata.OnlineConfigListener;
import com.iflytek.idata.config.CollectorConfig;
import com.iflytek.idata.util.FucUtil;
import com.iflytek.idata.util.Logging;

import org.json.JSONObject;

/**
 * 系统在线配置更新
 *
 */
public class SystemConfigUpdateTask extends OnlineTask {

    private static final String TAG = "Collector";

    /**
     *  最后检查更新的时间
     */
    public static final String LAST_CHECK_TIME = "last_check_time";
    /**
     * 上次更新的版本号
     */
    public static final String LAST_SYS_CONFIG_TIME = "last_sys_config_update_time";
    /**
     * session重启上传时间间隔
     */
    public static final String KEY_SESSION_RESTART_INTERVAL = "session_restart_interval";
    /**
     * 上传间隔
     */
    public static final String KEY_SEND_INTERVAL = "send_interval";
    /**
     * 上传参数
     */
    public static final String KEY_HEADER_PARAMS = "header_params";

    public SystemConfigUpdateTask(Context context, OnlineConfigListener listener, String type) {
        super(context, listener, type);
    }

    @Override
    protected String packageParams() {
        // This defaults to 0 before any config time has been stored, so the first request sends
        // time=0.
        long lastConfigTime = DataStorage.getStateSp(mContext).getLong(LAST_SYS_CONFIG_TIME, 0);
        String appid = FucUtil.getAppid(mContext);

        final StringBuffer sb = new StringBuffer();
        sb.append("appid=")
                .append(appid)
                .append("&time=")
                .append(lastConfigTime)
                .append("&type=")
                .append(mType)
                .append("&source=")
                .append(CollectorConfig.APP_ID_SOURCE);
        return sb.toString();
    }

    @Override
    protected void updateData(JSONObject json) {
        try {
            // A missing status reads as an empty string, which matches neither code.
            if (CONFIG_HAS_UPDATE.equals(json.optString(CONFIG_STATUS))) {
                String updateTime = json.optString(LAST_CONFIG_TIME);
                long update;
                // An unparsable time is logged and the stored time is left unchanged, while the
                // new params are still applied.
                try {
                    // 更新当前配置版本 更新时间为最新时间
                    update = Long.parseLong(updateTime);
                    SharedPreferences state = DataStorage.getStateSp(mContext);
                    SharedPreferences.Editor editor = state.edit();
                    editor.putLong(LAST_SYS_CONFIG_TIME, update)
                            .apply();
                } catch (Exception e) {
                    Logging.e(TAG, "parse last config time error");
                }
                // 解析更新的配置信息
                String params = json.getString(ONLINE_PARAMS);
                // getString throws if params is absent. The outer catch then skips the
                // LAST_CHECK_TIME update below, and the sys config is not wiped.
                JSONObject paramsjson = new JSONObject(params);
                SharedPreferences sysConfigSp = DataStorage.getSysConfigSp(mContext);
                SharedPreferences.Editor sysConfigEditor = sysConfigSp.edit();
                // The clear is committed at once, so any key absent from this reply is not carried
                // over from an earlier config.
                sysConfigEditor.clear();
                sysConfigEditor.commit();

                // 更新session重启间隔
                String sessionRestartInterval = paramsjson.optString(KEY_SESSION_RESTART_INTERVAL);
                try {
                    // Empty values are skipped and non-numbers are logged and skipped; for example
                    // "60000" is stored as 60000, and "abc" stores nothing.
                    if(!TextUtils.isEmpty(sessionRestartInterval)){
                        long interval = Long.parseLong(sessionRestartInterval);
                        sysConfigEditor.putLong(KEY_SESSION_RESTART_INTERVAL, interval);
                    }
                } catch (Exception e) {
                    Logging.e(TAG, "parse session restart interval error");
                }

                String sendInterval = paramsjson.optString(KEY_SEND_INTERVAL);
                try {
                    if(!TextUtils.isEmpty(sendInterval)){
                        long interval = Long.parseLong(sendInterval);
                        sysConfigEditor.putLong(KEY_SEND_INTERVAL, interval);
                    }
                } catch (Exception e) {
                    Logging.e(TAG, "parse send interval error");
                }

                // 自定义参数
                String jsonParams = paramsjson.optString(KEY_HEADER_PARAMS);
                if(!TextUtils.isEmpty(jsonParams)){
                    sysConfigEditor.putString(KEY_HEADER_PARAMS, jsonParams);
                }
                // commit writes synchronously, so the new values are on disk before
                // LAST_CHECK_TIME is updated.
                sysConfigEditor.commit();

            } else if (CONFIG_NOT_EXSIT.equals(json
                    .optString(CONFIG_STATUS))) {// 没有配置的情况
                // Status "0" means the server has no configuration, so every stored sys config
                // value is removed.
                SharedPreferences sysConfigSp = DataStorage.getSysConfigSp(mContext);
                SharedPreferences.Editor sysConfigEditor = sysConfigSp.edit();
                sysConfigEditor.clear();
                sysConfigEditor.apply();
            }

            long now = System.currentTimeMillis();
            // 获取配置失败后，也将时间更新成最新，避免频繁获取
            SharedPreferences state = DataStorage.getStateSp(mContext);
            SharedPreferences.Editor editor = state.edit();
            // This runs for every status, including ones not recognised above, so the check time
            // moves even when nothing was stored.
            editor.putLong(LAST_CHECK_TIME, now).apply();

        } catch (Exception e) {
            // An exception here skips the LAST_CHECK_TIME update, so the check time stays at its
            // old value.
            e.printStackTrace();
        }

    }

}
