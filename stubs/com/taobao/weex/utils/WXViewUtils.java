/* Stand-in for Apache Weex (not served by any registry): screen density and status bar height. */
package com.taobao.weex.utils;

import android.content.Context;
import android.content.res.Resources;

public class WXViewUtils {
    public static float getScreenDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    public static int getStatusBarHeight(Context context) {
        Resources resources = context.getResources();
        int id = resources.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : -1;
    }
}
