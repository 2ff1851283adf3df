/*
 * Lets Weex pages configure and control the logcat viewer by writing static fields of LogConfig
 * and LogcatView and by calling static LogcatManager lifecycle methods. Those fields are global,
 * so a value set from one page holds for every later caller. Both crash capture and the stored
 * application reference come from the host activity returned by getActivity.
 */
package app.jaltero.framework.ui.module;

import app.jaltero.framework.extend.base.WXModuleBase;

import com.iflytek.logcatView.LogConfig;
import com.iflytek.logcatView.core.LogcatManager;
import com.iflytek.logcatView.core.LogcatView;
import com.iflytek.logcatView.crash.CrashHandler;
import com.taobao.weex.annotation.JSMethod;

public class LogcatViewModule extends WXModuleBase {

    @JSMethod
    public void startLog() {
        LogcatManager.start(null);
    }

    @JSMethod
    public void showLog(boolean noFilter) {
        // Set before the view is shown, so it opens in this filter mode.
        LogcatView.isNoFilter = noFilter;
        getActivity().showLogcat();
    }

    @JSMethod
    public void init() {
        LogConfig.sApp = this.getActivity().getApplication();
    }

    @JSMethod
    public void setDebug(boolean isDebug) {
        LogConfig.isDebug = isDebug;
    }

    @JSMethod
    public void setHttpDebug(boolean isHttpDebug) {
        LogConfig.isHttpDebug = isHttpDebug;
    }

    @JSMethod
    public void setCrashCapture(boolean isCrashCapture) {
        LogConfig.isCrashCapture = isCrashCapture;
        // The crash handler is initialised whatever value was passed, including false.
        CrashHandler.getInstance().init(this.getActivity().getApplication());
    }

    @JSMethod
    public void setClearExpired(boolean isClearExpired) {
        LogConfig.isClearExpired = isClearExpired;
    }

    @JSMethod
    public void setNoFilter(boolean isNoFilter) {
        LogcatView.isNoFilter = isNoFilter;
    }

    @JSMethod
    public void setExpiredDays(int expiredDays) {
        LogConfig.LOG_FILE_EXPIRED_DAYS = expiredDays;
    }

    @JSMethod
    public void setDebugAll(boolean isDebug) {
        // Turns all five switches on or off together with one value.
        LogConfig.isDebug = isDebug;
        LogConfig.isHttpDebug = isDebug;
        LogConfig.isCrashCapture = isDebug;
        LogConfig.isClearExpired = isDebug;
        LogcatView.isNoFilter = isDebug;
        // Unlike setCrashCapture, this initialises the handler only when the flag is true.
        if (LogConfig.isCrashCapture) {
            CrashHandler.getInstance().init(this.getActivity().getApplication());
        }
    }

    @JSMethod
    public void resumeLog() {
        LogcatManager.resume();
    }

    @JSMethod
    public void pauseLog() {
        LogcatManager.pause();
    }

    @JSMethod
    public void releaseLog() {
        LogcatManager.destroy();
    }
}
