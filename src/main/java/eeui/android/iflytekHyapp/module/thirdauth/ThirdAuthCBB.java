/*
 * Checks whether an app package is installed and reports the answer to JavaScript. One lazily
 * created instance serves two checks: one for a fixed package and one for a package name the
 * caller supplies. Each check looks the package up through PackageManager and sends a message
 * whose data is "1" when the package is found and "0" otherwise.
 */
package eeui.android.iflytekHyapp.module.thirdauth;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import app.jaltero.framework.message.MessageCreater;

import com.taobao.weex.bridge.JSCallback;

public class ThirdAuthCBB {
    private static ThirdAuthCBB sInstance;

    public static ThirdAuthCBB getInstance() {
        // Created on the first call and reused afterward.
        if (sInstance == null) {
            sInstance = new ThirdAuthCBB();
        }
        return sInstance;
    }

    public void checkInstallWx(Context context, JSCallback jsCallback) {
        boolean isExist = this.checkApkExist(context, "com.tencent.mm");
        if (!isExist) {
            if (jsCallback != null) {
                // Both outcomes use code 10001 and differ only in text and in the data "0" or "1".
                // invokeAndKeepAlive leaves the callback usable for later calls, and with a null
                // callback the check runs but nothing is reported.
                jsCallback.invokeAndKeepAlive(MessageCreater.createInvokeMessage("10001", "没有安装微信", "0"));
            }
            return;
        }

        if (jsCallback != null) {
            jsCallback.invokeAndKeepAlive(MessageCreater.createInvokeMessage("10001", "已安装微信", "1"));
        }
    }

    public void checkApkExist(Context context, final String packageName, JSCallback jsCallback) {
        // A null or empty name is reported as not installed without any lookup.
        if (TextUtils.isEmpty(packageName)) {
            if (jsCallback != null) {
                jsCallback.invokeAndKeepAlive(MessageCreater.createInvokeMessage("10001", "没有安装APP", "0"));
            }
            return;
        }

        try {
            // GET_UNINSTALLED_PACKAGES also matches packages that were uninstalled but kept their
            // data. A missing package throws NameNotFoundException, which is handled below.
            context.getPackageManager().getApplicationInfo(packageName,
                    PackageManager.GET_UNINSTALLED_PACKAGES);
            if (jsCallback != null) {
                jsCallback.invokeAndKeepAlive(MessageCreater.createInvokeMessage("10001", "已安装APP", "1"));
            }
        } catch (PackageManager.NameNotFoundException e) {
            if (jsCallback != null) {
                jsCallback.invokeAndKeepAlive(MessageCreater.createInvokeMessage("10001", "没有安装APP", "0"));
            }
        }
    }

    /**
     * Boolean form used by checkInstallWx; it follows the same rules as the public overload but
     * has no callback.
     */
    private boolean checkApkExist(Context context, final String packageName) {
        if (TextUtils.isEmpty(packageName))
            return false;
        try {
            context.getPackageManager().getApplicationInfo(packageName,
                    PackageManager.GET_UNINSTALLED_PACKAGES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
