/*
 * Holds one lazily created instance that keeps an app status flag, which starts at
 * STATUS_FORCE_KILLED until setAppStatus changes it, and can relaunch the app's entry activity.
 */
package app.jaltero.framework.extend.utils;

import android.content.Context;
import android.content.Intent;

/**
 * 原生App重新启动管理
 */
public class RestartUtils {

    public static final int STATUS_FORCE_KILLED = -1;
    public static final int STATUS_NORMAL = 2;

    private static RestartUtils sRestartUtils;
    private int appStatus = STATUS_FORCE_KILLED;

    public static RestartUtils getInstance() {
        if (null == sRestartUtils) {
            sRestartUtils = new RestartUtils();
        }
        return sRestartUtils;
    }

    public int getAppStatus() {
        return appStatus;
    }

    public void setAppStatus(int appStatus) {
        this.appStatus = appStatus;
    }

    //重启应用
    public void restartApp(Context context) {
        try {
            // The activity class is looked up by name under the package name, so package a.b gives
            // a.b.WelcomeActivity. If no such class exists, the stack trace is printed and nothing
            // starts.
            Class clazz = Class.forName(context.getPackageName() + ".WelcomeActivity");
            Intent intent = new Intent(context, clazz);
            context.startActivity(intent);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }
}
