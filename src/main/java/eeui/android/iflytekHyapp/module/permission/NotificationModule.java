/*
 * Answers pages about notification permission through NotificationUtil, wrapping the result in a
 * 10001 invoke message. openNotificationSettings keeps its callback until the settings screen
 * returns to onActivityResult, which checks the permission again at that point.
 */
package eeui.android.iflytekHyapp.module.permission;

import android.app.Activity;
import android.content.Intent;

import app.jaltero.framework.message.MessageCreater;

import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

import eeui.android.iflytekHyapp.module.remoteaudio.notification.NotificationUtil;

/**
 * 通知相关操作：whether the app may post notifications ("1" or "0"), and the app's notification
 * settings, which answer with the same when the user comes back.
 */
public class NotificationModule extends WXModule {
    /**
     * Lets onActivityResult tell the settings screen's return apart from other results.
     */
    private static final int REQUEST_NOTIFICATION_SETTINGS = 10004;
    private JSCallback mSettingsCallback;

    @JSMethod
    public void checkNotificationEnable(JSCallback callback) {
        callback.invoke(enabled());
    }

    @JSMethod
    public void openNotificationSettings(JSCallback callback) {
        // A second call before the user returns replaces the first callback, which then never
        // fires.
        mSettingsCallback = callback;
        NotificationUtil.openNotificationSettings(mWXSDKInstance.getContext(), REQUEST_NOTIFICATION_SETTINGS);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_NOTIFICATION_SETTINGS && mSettingsCallback != null) {
            mSettingsCallback.invoke(enabled());
            // Cleared so a later result with the same code is ignored.
            mSettingsCallback = null;
        }
    }

    private Object enabled() {
        // The instance context is cast to Activity, so the page must be hosted in one.
        boolean enabled = NotificationUtil.checkNotificationEnable((Activity) mWXSDKInstance.getContext());
        return MessageCreater.createInvokeMessage("10001", "调用成功", enabled ? "1" : "0");
    }
}
