/*
 * Registers the logger bridge for Weex pages and web views, then configures the analytics
 * collector, when the framework calls init with a context.
 */
package com.iflytek.loggerFeature.entry;

import android.app.Application;
import android.content.Context;

import app.jaltero.framework.R;

import app.jaltero.framework.extend.annotation.ModuleEntry;
import app.jaltero.framework.extend.bean.WebCallBean;

import com.iflytek.idata.IFlyCollector;
import com.iflytek.loggerFeature.module.LoggerModule;
import com.iflytek.loggerFeature.module.WebLoggerModule;
import com.iflytek.loggerstatic.LoggerStatic;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.common.WXException;

@ModuleEntry
public class LoggerFeatureEntry {

    public LoggerFeatureEntry() {}

    public void init(Context context) {
        try {
            // A registration failure is printed, and setup continues with the web bridge and the
            // collector.
            WXSDKEngine.registerModule("LoggerModule", LoggerModule.class);
        } catch (WXException e) {
            e.printStackTrace();
        }
        WebCallBean.addClassData("LoggerModule", WebLoggerModule.class);
        IFlyCollector.setConfigDestination(context.getString(R.string.logger_config_destination));
        LoggerStatic.init((Application) context.getApplicationContext(), context.getString(R.string.logger_app_id),
                context.getString(R.string.logger_channel), context.getResources().getBoolean(R.bool.logger_debug));
        // Set after LoggerStatic.init, which installs its own fixed log destination. This call
        // replaces it with the resource value; moving it earlier would leave the fixed one in
        // effect.
        IFlyCollector.setLogDestination(context.getString(R.string.logger_destination));
    }
}
