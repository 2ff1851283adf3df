/*
 * Assembles the JSON of an upload. packHeader fills app and device fields and then merges caller
 * header params over them. packHeart wraps the map returned by AppInfoUtil. packAll nests a header
 * and a record array under "header" and "body". packHeader and packAll log failures and return a
 * partly filled object instead of throwing.
 */
package com.iflytek.collector.common.util;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.iflytek.collector.common.config.CollectConfig;
import com.iflytek.collector.common.config.Version;
import com.iflytek.collector.common.entry.AppInfo;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The upload message: a header for the app and device, the records, and a heartbeat of device
 * facts.
 */
public class JsonUtil {

    private static final String TAG = "Collector";

    public static JSONObject packHeader(Context context, AppInfo appInfo, Map<String, String> headerParams) {
        JSONObject header = new JSONObject();
        try {
            header.put("appid", appInfo.appId);
            header.put("app_name", appInfo.appName);
            header.put("app_ver", appInfo.versionName);
            header.put("channel", appInfo.channel);
            header.put("pkg_name", appInfo.packageName);
            header.put("source", appInfo.source);
            header.put("sdk_ver", Version.getVersion());
            header.put("platform", "Android");
            header.put("os_release", Build.VERSION.RELEASE);
            // The configured DUID is used when it is set; otherwise UniqueIDUtil supplies one.
            header.put("duid", TextUtils.isEmpty(CollectConfig.VALUE_DUID) ? UniqueIDUtil.getUniqueID(context) : CollectConfig.VALUE_DUID);
            // Entries are put after the fixed fields, so a caller key such as "channel" replaces
            // the value taken from appInfo.
            if (headerParams != null) {
                for (Map.Entry<String, String> entry : headerParams.entrySet()) {
                    header.put(entry.getKey(), entry.getValue());
                }
            }
        } catch (Exception e) {
            // A failure stops filling at that point; the header returned keeps the fields put
            // before it.
            Logger.e(TAG, "pack header error", e);
        }
        return header;
    }

    public static JSONObject packHeart(Context context) {
        return new JSONObject(AppInfoUtil.getAppInfo(context));
    }

    public static JSONObject packAll(JSONArray body, JSONObject header) {
        JSONObject all = new JSONObject();
        try {
            all.put("header", header);
            all.put("body", body);
        } catch (Exception e) {
            Logger.e(TAG, "pack message error", e);
        }
        return all;
    }
}
