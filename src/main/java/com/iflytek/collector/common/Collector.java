/*
 * Public entry point. init starts the CollectProc singleton, and setDUID and enableDebugMode write
 * static values into CollectConfig. ACTION_SEND is the broadcast action CollectProc listens for to
 * upload one package's cached logs.
 */
package com.iflytek.collector.common;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.iflytek.collector.common.config.CollectConfig;
import com.iflytek.collector.common.util.CollectUtil;
import com.iflytek.collector.common.util.Logger;

public class Collector {

    public static final String ACTION_SEND = "com.iflytek.collector.action.SEND_MESSAGE";

    /**
     * 设置DUID
     *
     * @param DUID
     */
    public static void setDUID(String DUID) {
        String result = CollectUtil.patternFilter(DUID);
        // If patternFilter leaves nothing, the previous DUID is kept.
        if (!TextUtils.isEmpty(result)) {
            CollectConfig.VALUE_DUID = result;
        }
    }

    /**
     * 初始化
     *
     * @param context 上下文
     */
    public static void init(@NonNull Context context) {
        CollectProc.getInstance().init(context);
    }

    /**
     * 设置调试模式
     *
     * @param debugMode 是否开启debug模式
     */
    public static void enableDebugMode(boolean debugMode) {
        Logger.setDebugLogging(debugMode);
        // Debug mode switches CollectConfig.TEST_MODE as well as logging.
        CollectConfig.TEST_MODE = debugMode;
    }

}
