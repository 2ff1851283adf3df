/*
 * Exposes device functions to Weex script. MAC address and large-screen checks are delegated to
 * the shared DeviceCBB instance. Vibration is skipped in silent ringer mode. A stored device id is
 * read from preferences, and the full screen width is reported, with the navigation bar added in
 * landscape. Results go back as code 10001 messages through the given callback.
 */
package eeui.android.iflytekHyapp.module.device;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.Vibrator;

import app.jaltero.framework.extend.base.WXModuleBase;
import app.jaltero.framework.extend.integration.swipebacklayout.UIUtil;
import app.jaltero.framework.message.MessageCreater;

import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;

import eeui.android.iflytekHyapp.module.utils.WeexSharePreferenHelper;

/**
 * @act 设备相关module
 */
public class DeviceModule extends WXModuleBase {

    /**
     * getMac and getMacAddress are two script names for the same delegate call.
     */
    @JSMethod
    public void getMac(JSCallback callback) {
        DeviceCBB.getInstance().getMacAddress(callback);
    }

    @JSMethod
    public void getMacAddress(JSCallback callback) {
        DeviceCBB.getInstance().getMacAddress(callback);
    }

    @JSMethod
    public void isPad(JSCallback callback) {
        DeviceCBB.getInstance().isPad(mWXSDKInstance.getContext(), callback);
    }

    @JSMethod
    public void vibrate(long time) {
        // Zero is treated as no duration given and becomes 500 ms; any other value, negative ones
        // included, is passed through unchanged.
        if (time == 0){
            time = 500;
        }
        //0:静音模式下禁用震动
        AudioManager audioManager = (AudioManager) mWXSDKInstance.getContext().getSystemService(Context.AUDIO_SERVICE);
        // Vibrates in normal and vibrate ringer modes; only silent mode suppresses it.
        if (audioManager.getRingerMode() != AudioManager.RINGER_MODE_SILENT) {
            Vibrator vibrator = (Vibrator) mWXSDKInstance.getContext().getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(time);
        }
    }

    @JSMethod
    public void cancelVibration() {
        Vibrator vibrator = (Vibrator) mWXSDKInstance.getContext().getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.cancel();
    }

    @JSMethod
    public void getDeviceId(JSCallback callback) {
        WeexSharePreferenHelper preferenHelper = new WeexSharePreferenHelper(mWXSDKInstance.getContext());
        // Reads the key did with an empty-string default, so an unset id comes back as an empty
        // string.
        String did = (String) preferenHelper.getSharedPreference("did", "");
        // Uses invoke rather than the invokeAndKeepAlive used for the DeviceCBB replies.
        callback.invoke(MessageCreater.createInvokeMessage("10001", "调用成功", did));
    }


    @JSMethod
    public void getFullScreenWidth(JSCallback callback) {
        // The cast requires the instance context to be an Activity; any other context throws
        // ClassCastException before the null check is reached.
        Activity activity = (Activity)mWXSDKInstance.getContext();
        int fullScreenWidth = 0;
        if (activity != null) {
            if (UIUtil.isPortrait(activity)) {
                fullScreenWidth = UIUtil.getRealScreenWidth(activity);
            }else {
                // In landscape the navigation bar height is added to the real screen width;
                // portrait uses the real width alone, and a null activity yields 0.
                fullScreenWidth = UIUtil.getRealScreenWidth(activity) + UIUtil.getNavigationBarHeight(activity);
            }
        }
        callback.invoke(MessageCreater.createInvokeMessage("10001", "调用成功", fullScreenWidth+""));
    }
}
