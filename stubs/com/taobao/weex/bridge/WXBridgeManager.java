/*
 * Stand-in for Apache Weex (not served by any registry): the engine bridge. It keeps the device
 * values; no script or layout engine runs behind it.
 */
package com.taobao.weex.bridge;

import android.os.Handler;
import android.os.Looper;

public class WXBridgeManager {
    private static final WXBridgeManager INSTANCE = new WXBridgeManager();
    private final WXParams initParams = new WXParams();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static WXBridgeManager getInstance() {
        return INSTANCE;
    }

    public WXParams getInitParams() {
        return initParams;
    }

    public void updateInitDeviceParams(String width, String height, String density, String statusBarHeight) {
        initParams.setDeviceWidth(width);
        initParams.setDeviceHeight(height);
    }

    /**
     * Runs on the main thread here, not on Weex's script thread.
     */
    public void post(Runnable runnable) {
        handler.post(runnable);
    }

    public void setDeviceDisplay(String instanceId, float width, float height, float density) {
        // No layout engine runs behind this stand-in, so there is nothing to re-lay out.
    }
}
