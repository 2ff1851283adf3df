/*
 * Forces landscape-style screen sizes. init records the larger display dimension as MAX_SIZE and
 * the smaller as MIN_SIZE and turns FORCE_LANDSCAPE on. fixLandscapeResource then writes these
 * sizes into a Resources' display metrics, and fixDeviceSize pushes them to the Weex bridge as
 * device width and height. Both public fix methods do nothing until init has run, so init must be
 * called first.
 */
package app.jaltero.framework.activity;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.taobao.weex.bridge.WXBridgeManager;
import com.taobao.weex.bridge.WXParams;
import com.taobao.weex.utils.WXViewUtils;

public class LandscapeFixer {

  public static boolean FORCE_LANDSCAPE = false;

  private static int MAX_SIZE = -1;
  private static int MIN_SIZE = -1;

  public static void init(Application application) {
    calcSize(application);
    // The flag is set even when calcSize returns false, in which case the sizes stay at -1.
    FORCE_LANDSCAPE = true;
  }

  public static void fixLandscapeResource(Resources resources) {
    if (!FORCE_LANDSCAPE) {
      return;
    }
    fixResource(resources);
  }

  private static boolean calcSize(Application application) {
    if (MAX_SIZE > 0 && MIN_SIZE > 0) {
      //如果已有值，则直接返回
      return true;
    }
    if (application == null) {
      return false;
    }
    DisplayMetrics dm;
    Resources resources = application.getResources();
    dm = resources.getDisplayMetrics();
    int width = dm.widthPixels;
    int height = dm.heightPixels;
    //取宽的长度为最大值,高的长度为最小值，更新资源，无论横屏还是竖屏， 让对应的属性都对应起来
    MAX_SIZE = width > height ? width : height;
    MIN_SIZE = width > height ? height : width;
    return MAX_SIZE > 0 && MIN_SIZE > 0;
  }

  private static void fixResource(Resources res) {
    DisplayMetrics dm = res.getDisplayMetrics();
    // Width always gets the longer side and height the shorter, whatever the current orientation.
    dm.widthPixels = MAX_SIZE;
    dm.heightPixels = MIN_SIZE;
  }

  public static void fixDeviceSize(Context context) {
    fixDeviceSize(null, context);
  }

  public static void fixDeviceSize(final String instance, Context context) {
    if (!FORCE_LANDSCAPE) {
      return;
    }
    int deviceWidth = MAX_SIZE;
    int deviceHeight = MIN_SIZE;
    WXParams initParams = WXBridgeManager.getInstance().getInitParams();
    if (initParams != null) {
      initParams.setDeviceWidth(String.valueOf(deviceWidth));
      initParams.setDeviceHeight(String.valueOf(deviceHeight));
      float density = WXViewUtils.getScreenDensity(context);
      String status = null;
      // Status stays null when the status bar height is zero or less.
      if (WXViewUtils.getStatusBarHeight(context) > 0) {
        status = String.valueOf(WXViewUtils.getStatusBarHeight(context));
      }
      WXBridgeManager.getInstance().updateInitDeviceParams(initParams.getDeviceWidth(), initParams.getDeviceHeight(), Float.toString(density), status);
      if (instance != null){
        // Only a named instance is updated; the posted task runs later with the width and height
        // captured at call time.
        WXBridgeManager.getInstance().post(() -> WXBridgeManager.getInstance().setDeviceDisplay(instance, deviceWidth, deviceHeight, density));
      }
    }
  }

}
