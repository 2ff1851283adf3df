/*
 * Thin static layer over IFlyCollector. init sets timing, destination and debug mode before
 * starting the collector. setUserId keeps the bound user in StaticConfig.bindUserId, and doLog
 * tags each event with a user id before sending it.
 */
package com.iflytek.loggerstatic;

import android.app.Application;

import androidx.annotation.NonNull;

import com.iflytek.idata.IFlyCollector;
import com.iflytek.loggerstatic.config.StaticConfig;
import com.iflytek.loggerstatic.entity.Message;
import com.iflytek.loggerstatic.util.CommonUtil;

import java.util.HashMap;
import java.util.Map;

public class LoggerStatic {
    public static void doLog(Message msg) {
        Map<String, String> logMap = new HashMap<>();
        // A blank message user id falls back to the currently bound one; with neither, the event
        // is sent with an empty map.
        if (!CommonUtil.isBlank(msg.getUserId())) {
            logMap.put("uid", msg.getUserId());
        } else if (!CommonUtil.isBlank(StaticConfig.bindUserId)) {
            logMap.put("uid", StaticConfig.bindUserId);
        }
        IFlyCollector.onEvent(msg.getEvent(), 0L, logMap, msg.getInputData(), msg.getModuleId(), msg.getObjectId());
    }

    public static void setUserId(String userId) {
        if (CommonUtil.isBlank(userId)) {
            return;
        }
        // Rebinding the same id is skipped, so repeated calls don't unbind and rebind.
        if (StaticConfig.bindUserId.equals(userId)) {
            return;
        }
        HashMap<String, String> userInfo = new HashMap<>();
        IFlyCollector.unBindUser();  //解绑旧的用户（如有）
        IFlyCollector.bindUser(userId,userInfo);
        // Recorded after binding, so doLog picks it up for later events that carry no id of their
        // own.
        StaticConfig.bindUserId = userId;
    }

    public static void setDebug(boolean debug) {
        IFlyCollector.setDebugMode(debug);
    }

    public static void init(@NonNull Application application, String appId, String channel,boolean isDebug) {
        // Sessions continue for 45 minutes (2,700,000 ms), and batches are sent every 60,000 ms.
        IFlyCollector.setSessionContinueMillis(45 * 60 * 1000);//45分钟
        IFlyCollector.setSendInterval(1000 * 60);//60秒
        // Callers wanting another destination must set it after this method returns.
        IFlyCollector.setLogDestination("https://log.collector.example/log");
        IFlyCollector.setDebugMode(isDebug);
        IFlyCollector.init(application, appId,channel,true,"ebg");
    }

    public static void setSessionContinueMillis(long millis) {
        IFlyCollector.setSessionContinueMillis(millis);
    }

    public static void setSendInterval(long interval) {
        IFlyCollector.setSendInterval(interval);
    }
}
