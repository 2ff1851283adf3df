/*
 * Turns logging calls from the Weex and web bridges into analytics events. Callers go through the
 * lazily created shared instance. doLog and the big-data route build a Message for LoggerStatic,
 * while the Umeng route turns a JSON event description into MobclickAgent calls. logEvent chooses
 * the route from a Platform code.
 */
package com.iflytek.loggerFeature.module;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.iflytek.loggerFeature.model.EventInfo;
import com.iflytek.loggerFeature.model.Platform;
import com.iflytek.loggerstatic.LoggerStatic;
import com.iflytek.loggerstatic.entity.Message;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoggerCBB {
    private static LoggerCBB sInstance;

    Gson gson;

    public LoggerCBB() {
        gson = new GsonBuilder().create();
    }

    /**
     * Creates the instance on the first call and returns that same object afterward.
     */
    public static LoggerCBB getInstance() {
        if (sInstance == null) {
            sInstance = new LoggerCBB();
        }
        return sInstance;
    }

    public void doLog(String event, String moduleId, String inputData, String userId) {
        Message message = new Message();
        message.setEvent(event);
        message.setModuleId(moduleId);
        message.setInputData(inputData);

        // The message carries no user id, so LoggerStatic tags it with the id bound earlier. A new
        // userId passed here is bound only after this event is sent and applies to later ones.
        LoggerStatic.doLog(message);
        if (!TextUtils.isEmpty(userId)) {
            LoggerStatic.setUserId(userId);
        }
    }

    public void logEvent(int logType, String data, Context mContext) {
        // A code other than the three Platform values does nothing.
        switch (logType) {
            case Platform.BIG_DATA:
                logBigDada(data);
                break;
            case Platform.UMENG:
                logUmeng(data, mContext);
                break;
            case Platform.BAIDU:
                logBaidu(data);
                break;
        }
    }

    private void logBigDada(String data) {
        // data is a JSON object mapped to EventInfo. Its eventId, moduleId and data fill the
        // message the same way doLog's arguments do, including the late user binding.
        EventInfo info = gson.fromJson(data, EventInfo.class);
        Message message = new Message();
        message.setEvent(info.getEventId());
        message.setModuleId(info.getModuleId());
        message.setInputData(info.getData());

        LoggerStatic.doLog(message);
        if (!TextUtils.isEmpty(info.getUserId())) {
            LoggerStatic.setUserId(info.getUserId());
        }
    }

    private void logBaidu(String data) {
    }

    private void logUmeng(String data, Context mContext) {
        EventInfo info = gson.fromJson(data, EventInfo.class);
        try {
            // When data is a JSON object, its top-level keys become Umeng event attributes.
            // Otherwise, or when there is no data, the raw string is sent as the event label.
            JSONObject jsonObject = new JSONObject(info.getData());
            Map<String, Object> map = new HashMap<>();
            Iterator<String> keys = jsonObject.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // Values keep the types JSONObject.get returns: {"a":1,"b":"x"} gives a→1 as an
                // Integer and b→"x" as a String.
                map.put(key, jsonObject.get(key));
            }
            MobclickAgent.onEventObject(mContext, info.getEventId(), map);
        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
            MobclickAgent.onEvent(mContext, info.getEventId(), info.getData());
        }
    }
}
