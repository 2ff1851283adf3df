/*
 * Shared helper that turns a color string or a light flag into StatusBarUtil calls on a given
 * Activity; both module classes reach it through the lazily created single instance.
 */
package eeui.android.iflytekHyapp.module.statusbar;

import android.app.Activity;
import android.graphics.Color;

import app.jaltero.framework.extend.integration.statusbarutil.StatusBarUtil;

public class StatusBarCBB {
    private static StatusBarCBB sInstance;
    
    public static StatusBarCBB getInstance() {
        if (sInstance == null) {
            sInstance = new StatusBarCBB();
        }
        return sInstance;
    }

    public void setStatusBarColor(String color, Activity activity) {
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse, such as
        // an empty one.
        StatusBarUtil.setColor(activity, Color.parseColor(color), 0);
    }

    public void setStatusBarLight(boolean isLight, Activity activity) {
        if (isLight) {
            StatusBarUtil.setDarkMode(activity, false);
        } else {
            StatusBarUtil.setLightMode(activity, false);
        }

    }
}
