/*
 * Weex module that exposes the two logging calls to JavaScript. Both run on the UI thread and pass
 * the work to the shared LoggerCBB, and logEvent supplies this module's context for Umeng.
 */
package com.iflytek.loggerFeature.module;

import app.jaltero.framework.extend.base.WXModuleBase;

import com.taobao.weex.annotation.JSMethod;

public class LoggerModule extends WXModuleBase {

    @JSMethod(uiThread = true)
    public void doLog(String event, String moduleId, String inputData, String userId) {
        LoggerCBB.getInstance().doLog(event, moduleId, inputData, userId);
    }

    @JSMethod(uiThread = true)
    public void logEvent(int logType, String data) {
        LoggerCBB.getInstance().logEvent(logType, data, getContext());
    }
}
