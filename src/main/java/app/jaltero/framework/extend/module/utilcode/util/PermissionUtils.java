/*
 * Adapts AndroidUtilCode's PermissionUtils to this package's own listener types. permission()
 * starts a request, and rationale() and callback() wrap the listeners and return this for
 * chaining. Nothing reaches the system until request() runs. The two static dialogs supply a
 * rationale answer and a route to the app's settings page.
 */
package app.jaltero.framework.extend.module.utilcode.util;

import android.app.AlertDialog;
import android.content.Context;

import java.util.List;

/**
 * Runtime permission requests, handed on to AndroidUtilCode's PermissionUtils, with a one-step
 * rationale and the two dialogs pages show around a request.
 */
public final class PermissionUtils {

    public interface OnRationaleListener {
        void rationale(ShouldRequest shouldRequest);

        interface ShouldRequest {
            void again(boolean again);
        }
    }

    public interface FullCallback {
        void onGranted(List<String> permissionsGranted);

        void onDenied(List<String> permissionsDeniedForever, List<String> permissionsDenied);
    }

    private final com.blankj.utilcode.util.PermissionUtils request;

    private PermissionUtils(String... permissions) {
        request = com.blankj.utilcode.util.PermissionUtils.permission(permissions);
    }

    public static PermissionUtils permission(String... permissions) {
        return new PermissionUtils(permissions);
    }

    public PermissionUtils rationale(final OnRationaleListener listener) {
        // Drops the activity the library passes and hands on only its again(boolean), as this
        // package's ShouldRequest.
        request.rationale((activity, shouldRequest) -> listener.rationale(shouldRequest::again));
        return this;
    }

    public PermissionUtils callback(final FullCallback callback) {
        // Forwards both lists unchanged and in the library's argument order.
        request.callback(new com.blankj.utilcode.util.PermissionUtils.FullCallback() {
            @Override
            public void onGranted(List<String> permissionsGranted) {
                callback.onGranted(permissionsGranted);
            }

            @Override
            public void onDenied(List<String> permissionsDeniedForever, List<String> permissionsDenied) {
                callback.onDenied(permissionsDeniedForever, permissionsDenied);
            }
        });
        return this;
    }

    /**
     * Call this last, after rationale() and callback(), so the listeners are in place when the
     * request starts.
     */
    public void request() {
        request.request();
    }

    /**
     * Tells why the named permission is needed; the user's answer decides whether to ask again.
     */
    public static void showRationaleDialog(Context context, final OnRationaleListener.ShouldRequest shouldRequest, String name) {
        // The dialog cannot be cancelled, so it closes only through a button: the positive button
        // answers again(true) and the negative one again(false).
        new AlertDialog.Builder(context)
                .setTitle("权限申请")
                .setMessage("需要" + name + "权限才能继续，是否允许？")
                .setPositiveButton("允许", (dialog, which) -> shouldRequest.again(true))
                .setNegativeButton("拒绝", (dialog, which) -> shouldRequest.again(false))
                .setCancelable(false)
                .show();
    }

    /**
     * The named permission was denied for good: offers the app's settings page.
     */
    public static void showOpenAppSettingDialog(Context context, String name) {
        // The positive button opens the app's system details screen through the library; the
        // negative button only closes the dialog.
        new AlertDialog.Builder(context)
                .setTitle("权限申请")
                .setMessage("已拒绝" + name + "权限，请在设置中打开")
                .setPositiveButton("去设置", (dialog, which) -> com.blankj.utilcode.util.PermissionUtils.launchAppDetailsSettings())
                .setNegativeButton("取消", null)
                .setCancelable(false)
                .show();
    }
}
