package app.jaltero.framework.extend.integration.statusbarutil;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Stand-in for the framework's vendored StatusBarUtil (outside code, not in the first commit):
 * colours the status bar and chooses dark or light icons on it. fullScreen also lays the page out
 * under the bar.
 */
public class StatusBarUtil {

    /** alpha (0-255) darkens the colour: 0 keeps it as it is. */
    public static void setColor(Activity activity, int color, int alpha) {
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        float keep = 1 - alpha / 255f;
        window.setStatusBarColor(Color.argb(255, (int) (Color.red(color) * keep), (int) (Color.green(color) * keep), (int) (Color.blue(color) * keep)));
    }

    /** Dark icons, for a light bar. */
    public static void setDarkMode(Activity activity, boolean fullScreen) {
        setIcons(activity, true, fullScreen);
    }

    /** Light icons, for a dark bar. */
    public static void setLightMode(Activity activity, boolean fullScreen) {
        setIcons(activity, false, fullScreen);
    }

    private static void setIcons(Activity activity, boolean dark, boolean fullScreen) {
        View decor = activity.getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility() & ~(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        if (dark) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        if (fullScreen) {
            flags |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        }
        decor.setSystemUiVisibility(flags);
    }
}
