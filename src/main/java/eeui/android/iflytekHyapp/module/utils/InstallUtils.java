/*
 * Starts the system package installer on an APK file by wrapping the file in a content URI.
 */
package eeui.android.iflytekHyapp.module.utils;

import android.content.Context;
import android.content.Intent;

import app.jaltero.framework.extend.provider.PictureFileProvider;

import java.io.File;

/**
 * 安装APK：hands the file to the system installer through the app's file provider.
 */
public class InstallUtils {

    public static void installApk(Context context, File apk) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The authority, package name plus ".fileProvider", must match the one the provider is
        // declared with.
        intent.setDataAndType(PictureFileProvider.getUriForFile(context, context.getPackageName() + ".fileProvider", apk),
                "application/vnd.android.package-archive");
        // Read permission lets the installer open the URI; NEW_TASK lets a non-Activity context
        // start the activity.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
