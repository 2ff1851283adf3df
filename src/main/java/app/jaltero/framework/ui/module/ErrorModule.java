/*
 * Exposes two JS-callable actions to Weex pages; each sends a broadcast that carries only a fixed
 * action string, asking any receiver listening for it to close or to reload the page.
 */
package app.jaltero.framework.ui.module;

import android.content.Intent;

import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.common.WXModule;

public class ErrorModule extends WXModule {

    private final static String TAG = "ErrorModule";

    /**
     * 关闭
     */
    @JSMethod
    public void finishPage() {
        Intent finishPageIntent = new Intent();
        finishPageIntent.setAction("com.iflytek.finishPage");
        // Sent through the Weex instance's context, with no extras attached.
        mWXSDKInstance.getContext().sendBroadcast(finishPageIntent);
    }

    /**
     * 刷新
     */
    @JSMethod
    public void reloadPage() {
        Intent reloadPageIntent = new Intent();
        reloadPageIntent.setAction("com.iflytek.reloadPage");
        mWXSDKInstance.getContext().sendBroadcast(reloadPageIntent);
    }
}
