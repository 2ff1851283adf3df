package app.jaltero.framework.extend.module;

import android.util.DisplayMetrics;

import com.taobao.weex.WXSDKInstance;

/**
 * Page sizes are Weex px: the screen is 750 of them wide.
 */
public class eeuiScreenUtils {

    public static float weexPx2dp(WXSDKInstance instance, Object value, int defaultValue) {
        DisplayMetrics metrics = instance.getContext().getResources().getDisplayMetrics();
        float px = eeuiParse.parseInt(value, defaultValue);
        // Example: 375 px on a screen 1080 pixels wide with density 3 gives 375 * 1080 / 750 / 3 =
        // 180 dp.
        return px * metrics.widthPixels / 750f / metrics.density;
    }
}
