/*
 * Reports whether the app is missing read or write access to external storage. It checks each
 * permission in a fixed list: on Android 6.0 and later it uses the runtime permission API, and on
 * older releases it uses the package manager.
 */
package com.iflytek.collector.common.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;

public class PermissionUtil {
    public static String[] permissionsREAD = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * 判断读写权限时候有缺少权限
     *
     * @param context
     * @return 如果有缺少权限返回true,否则返回false
     */
    public static boolean lacksPermissions(Context context) {
        // Stops at the first missing permission, so true means at least one of the two is missing,
        // not necessarily both.
        for (String permission : permissionsREAD) {
            if (lacksPermission(context, permission)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 判断应用是否缺少权限
     *
     * @param context
     * @param permission
     * @return 如果缺少权限返回true
     */
    private static boolean lacksPermission(Context context, String permission) {
        // From API 23 permissions are granted at run time, so the current grant is queried; below
        // that, the install-time grant for this app's own package is queried.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return ActivityCompat.checkSelfPermission(context, permission) !=
                    PackageManager.PERMISSION_GRANTED;
        } else {
            return context.getPackageManager().checkPermission(permission,context.getPackageName()) !=
                    PackageManager.PERMISSION_GRANTED;
        }
    }
}
