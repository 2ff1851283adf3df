/*
 * Static web-view versions of the Weex methods. The web view serves only as the context source for
 * logEvent, and doLog ignores it.
 */
package com.iflytek.loggerFeature.module;

import app.jaltero.framework.extend.view.ExtendWebView;

public class WebLoggerModule {

    public static void doLog(ExtendWebView webView, String event, String moduleId, String inputData, String userId) {
        LoggerCBB.getInstance().doLog(event, moduleId, inputData, userId);
    }

    public static void logEvent(ExtendWebView webView, int logType, String data) {
        LoggerCBB.getInstance().logEvent(logType, data, webView.getContext());
    }

}
