/*
 * Connects an app-release update service and an APK download to JS callbacks through one shared
 * instance from getInstance. checkUpdate and checkVersionUpdate pick an EnvironmentType, call
 * AppReleaseService.checkUpdate, and report the server reply wrapped with code
 * CHECK_NEED_DOWNLOAD. downloadApk first checks notification permission; if it is off, it
 * registers NotiReceiver, shows a dialog leading to the settings screen, and stops there, and the
 * receiver later re-enters downloadApk with the saved URL and callback. Otherwise it builds a
 * progress notification, removes any old APK, downloads, reports throttled progress, and installs
 * the file. The context field must be set before hasNotificationEnable, initNotification or
 * openNotificationSettings run, and downloadApk and checkUpdate(Context, ...) set it.
 */
package eeui.android.iflytekHyapp.module.update;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import app.jaltero.framework.extend.utils.EeuiPathFileUtils;
import app.jaltero.framework.message.MessageCreater;
import app.jaltero.framework.ui.eeui;

import com.alibaba.fastjson.JSONObject;
import com.iflytek.applib.config.EnvironmentPath;
import com.iflytek.applib.config.EnvironmentType;
import com.iflytek.applib.core.AppReleaseService;
import com.iflytek.applib.service.AppReleaseListener;
import com.okhttplib.HttpInfo;
import com.taobao.weex.bridge.JSCallback;

import eeui.android.iflytekHyapp.R;
import eeui.android.iflytekHyapp.module.httpext.OkHttpUtils;
import eeui.android.iflytekHyapp.module.utils.InstallUtils;

import java.io.File;

import org.json.JSONException;

/**
 * 版本更新插件
 */

public class VersionUpdateCBB {

    /**
     * Created in initNotification and reused by the download's onProgress to push new progress, so
     * initNotification must run before any progress arrives.
     */
    private NotificationCompat.Builder builder;
    private Notification notification;
    /**
     * Set in initNotification; the download callbacks use it to update and cancel notification id
     * 2.
     */
    private NotificationManager notificationManager;
    /**
     * On Android 8.0+ the same id both creates the channel and binds the builder to it, so the two
     * uses must stay equal.
     */
    private String CHANNEL_ID = "download_sp";
    private String CHANEL_NAME = "download_name_sp";
    /*
     * 待下载
     */
    public static final int CHECK_NEED_DOWNLOAD = 12;

    /**
     * Held for the life of the process, so fields such as context, downloadUrl and
     * downloadJSCallback carry over from one call to the next.
     */
    private static VersionUpdateCBB sInstance = null;

    /**
     * Lazily creates the instance on first call; later calls return that same object.
     */
    public static VersionUpdateCBB getInstance() {
        if (sInstance == null) {
            sInstance = new VersionUpdateCBB();
        }
        return sInstance;
    }

    private static String TAG = "VersionUpdateModule";

    /**
     * 检测是否有新版本
     *
     * @param context
     * @param jsCallback
     */
    public void checkUpdate(final Context context, final JSCallback jsCallback) {
        Log.d(TAG, "checkUpdate : ");
        // Stored because other methods read the field, not the parameter.
        this.context = context;

        AppReleaseService instance = AppReleaseService.getInstance();
        // Initialised with the application context, so the service does not keep a reference to an
        // Activity.
        instance.init(context.getApplicationContext(), null);

        // The request body carries the local versionName (empty if lookup fails) and the Android
        // release string.
        JSONObject params = new JSONObject();
        params.put("userId", "userId");
        params.put("version", getAPKVersionName(context));
        params.put("androidSystemVersion", android.os.Build.VERSION.RELEASE);
        // This overload always queries the TEST environment with an empty channel;
        // invokeAndKeepAlive lets the same JS callback receive later messages.
        instance.checkUpdate(EnvironmentType.TEST, "", params.toJSONString(), new AppReleaseListener() {
            @Override
            public void onFail(HttpInfo info) {
                Log.d(TAG, "onFail : " + info.toString());
                jsCallback.invokeAndKeepAlive(MessageCreater.createInvokeMessage("10002", "调用请求失败", info.toString()));

            }

            @Override
            public void onSuccess(String message) {
                Log.d(TAG, "onSuccess : " + message);
                // The server message is stored as a plain string, not parsed: a reply "{...}"
                // becomes {"code":12,"message":"{...}"} inside the success message.
                org.json.JSONObject resultJson = new org.json.JSONObject();
                try {
                    resultJson.put("code", CHECK_NEED_DOWNLOAD);
                    resultJson.put("message", message);
                    jsCallback.invokeAndKeepAlive(MessageCreater.createInvokeMessage("10001", "调用成功", resultJson.toString()));
                } catch (JSONException e) {
                    jsCallback.invokeAndKeepAlive(MessageCreater.createInvokeMessage("10002", "调用失败", "调用失败"));
                }
            }
        });
    }

    /**
     * Returns the installed versionName, or an empty string if the package lookup throws.
     */
    private String getAPKVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }


    /**
     * 获取内部app 版本号
     */
    public void getLocalAppVersion(Context context, JSCallback callback) {
        // Because getAPKVersionName swallows its own exceptions, a failed lookup reaches JS as
        // success with an empty version; a null callback means nothing is reported.
        try {
            String version = getAPKVersionName(context);
            if (callback != null) {
                callback.invokeAndKeepAlive(MessageCreater.createInvokeMessage("10001", "版本获取成功", version));
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.invokeAndKeepAlive(MessageCreater.createInvokeMessage("10002", "版本获取失败", ""));
            }
        }
    }

    /**
     * 检测是否有新版本，非 release 环境使用传入的测试地址
     *
     * @param jsCallback
     */
    public void checkUpdate(final JSCallback jsCallback, final String baseUrl, final String env) {
        Log.d(TAG, "checkUpdate : ");
        // Only the exact string "release" selects RELEASE; null, "test" or "Release" all select
        // TEST.
        EnvironmentType currentEvn = null;
        if ("release".equals(env)) {
            currentEvn = EnvironmentType.RELEASE;
        } else {
            currentEvn = EnvironmentType.TEST;
            // The test base URL is set through a static setter, so it also applies to later
            // TEST-environment checks from any overload.
            EnvironmentPath.setTestBaseUrl(baseUrl);
        }
        // This overload sends no params and does not call init on the service itself.
        AppReleaseService.getInstance().checkUpdate(currentEvn, "", null, new AppReleaseListener() {
            @Override
            public void onFail(HttpInfo info) {
                Log.d(TAG, "onFail : " + info.toString());
                jsCallback.invokeAndKeepAlive(MessageCreater.createInvokeMessage("10002", "调用请求失败", info.toString()));
            }

            @Override
            public void onSuccess(String message) {
                Log.d(TAG, "onSuccess : " + message);
                org.json.JSONObject resultJson = new org.json.JSONObject();
                try {
                    resultJson.put("code", CHECK_NEED_DOWNLOAD);
                    resultJson.put("message", message);
                    jsCallback.invokeAndKeepAlive(MessageCreater.createInvokeMessage("10001", "调用成功", resultJson.toString()));
                } catch (JSONException e) {
                    jsCallback.invokeAndKeepAlive(MessageCreater.createInvokeMessage("10002", "调用失败", "调用失败"));
                }
            }
        });
    }


    /**
     * Shared by the check, download, permission and dialog code; the dialog path casts it to
     * Activity.
     */
    Context context;

    /**
     * 下载安装包，通知权限未开启时先引导开启
     *
     * @param downloadUrl
     * @param jsCallback
     */
    public void downloadApk(final String downloadUrl, final JSCallback jsCallback, final Context context) {
        // URL and callback are kept in fields so NotiReceiver can repeat the same download once
        // permission is granted.
        this.context = context;
        this.downloadUrl = downloadUrl;
        downloadJSCallback = jsCallback;
        if (!hasNotificationEnable()) {
            // A new receiver is registered each time permission is missing; it reacts only to
            // ACTION_PERMISSION_NOTIFICATION_UPDATE, which nothing in this class broadcasts.
            notiReceiver = new NotiReceiver();
            IntentFilter filter = new IntentFilter(ACTION_PERMISSION_NOTIFICATION_UPDATE);
            context.registerReceiver(notiReceiver, filter);
            // Returning here means the download starts only when the receiver calls downloadApk
            // again.
            openNotificationSettings();
            return;
        }
        // Must precede the download so builder and notificationManager are non-null inside the
        // callbacks.
        initNotification();
        // Deleting any previous file means the APK installed below is the one from this download.
        String path = EeuiPathFileUtils.getFilePath(eeui.getApplication(), "jscache/", "appRelease_download/app.apk");
        // 这个是安装包所在路径
        Log.i(TAG, "downloadApk: filePath=" + path);
        final File file = new File(path);
        if (file.exists()) {
            file.delete();
        }
        // The relative name passed here matches the suffix of path, so file points at what
        // OkHttpUtils writes.
        OkHttpUtils.download(downloadUrl, "appRelease_download/app.apk", new OkHttpUtils.ResultCallback() {
            // Time of the last reported progress, used to throttle onProgress.
            long time = System.currentTimeMillis();

            @Override
            public void onSuccess(Object response) {
                try {
                    if (jsCallback != null) {
                        jsCallback.invokeAndKeepAlive(MessageCreater.createInvokeMessage("10001", "下载成功", MessageCreater.createNormalJson(response.toString())));
                    }
                    // Id 2 is the same id onProgress posts under, so this removes the progress
                    // notification.
                    notificationManager.cancel(2);
                    // An install failure is reported as 10002 after 10001 was already sent, so JS
                    // may receive both.
                    InstallUtils.installApk(context, file);
                } catch (Exception e) {
                    e.printStackTrace();
                    if (jsCallback != null) {
                        jsCallback.invokeAndKeepAlive(MessageCreater.createInvokeMessage("10002", "下载失败", null));
                    }
                }
            }

            @Override
            public void onFailure(Exception e) {
                // The progress notification is removed on failure as well as on success.
                notificationManager.cancel(2);
                if (jsCallback != null) {
                    jsCallback.invokeAndKeepAlive(MessageCreater.createInvokeMessage("10002", "下载失败", null));
                }
            }

            @Override
            public void onProgress(int currentProgress) {
                // Reports only when more than 500 ms have passed: starting at t=0, progress at 300
                // ms is skipped, at 600 ms it is sent and time resets to 600, so the next goes out
                // after 1100 ms. The notification is updated only inside this branch, and only
                // when jsCallback is non-null.
                if (jsCallback != null && (System.currentTimeMillis() - time) > 500) {
                    time = System.currentTimeMillis();
                    jsCallback.invokeAndKeepAlive(MessageCreater.createInvokeMessage("10004", "进度回调", MessageCreater.createNormalJson(String.valueOf(currentProgress))));
                    // Max 100 means currentProgress is treated as a percentage.
                    builder.setProgress(100, currentProgress, false);
                    builder.setContentText("下载进度:" + currentProgress + "%");
                    // The builder only records changes; a new Notification must be built and
                    // posted to show them.
                    notification = builder.build();// 必须更新图标状态
                    notificationManager.notify(2, notification);
                }
            }
        }, null, "normal");
    }

    private void initNotification() {
        NotificationChannel mChannel = null;
        // Notification channels exist only from Android 8.0 (API 26), so mChannel stays null below
        // that.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            mChannel = new NotificationChannel(CHANNEL_ID, CHANEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.GREEN);
            mChannel.setShowBadge(false);
        }

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            // On 8.0+ the builder starts with title, text and a 0% determinate bar; alerts sound
            // once only, so later progress updates stay silent.
            builder = new NotificationCompat.Builder(context, CHANNEL_ID);
            builder.setContentTitle("正在更新...").setSmallIcon(R.mipmap.ic_launcher)
                    .setAutoCancel(false).setContentText("下载进度:0%").setOnlyAlertOnce(true)
                    .setProgress(100, 0, false);
            notification = builder.build();

        } else {
            // Below 8.0 the builder has just an icon; text and progress are added later by
            // onProgress.
            builder = new NotificationCompat.Builder(context).setSmallIcon(R.mipmap.ic_launcher);
            notification = builder.build();
        }
        notificationManager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            // Uses the same version test as the branch that created mChannel, so mChannel is
            // non-null here.
            notificationManager.createNotificationChannel(mChannel);

        }

    }

    /**
     * 判断通知权限 (支持8.0)
     *
     * @return
     */
    public boolean hasNotificationEnable() {
        // Reads the context field, so a call before checkUpdate(Context, ...) or downloadApk has
        // set it cannot work.
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    /**
     * 跳转到权限设置界面
     */
    public void openNotificationSettings() {
        // AlertDialog needs an Activity context; the positive button also casts context to
        // Activity.
        AlertDialog dialog = new AlertDialog.Builder(context).setTitle("提示").setMessage("请在“通知”中打开通知权限").setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        }).setPositiveButton("去设置", new DialogInterface.OnClickListener() {
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                Intent intent = new Intent();
                // Chooses the settings screen and extras by API level, checked from newest to
                // oldest.
                if (Build.VERSION.SDK_INT >= 26) {
                    // android 8.0引导
                    intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
                    intent.putExtra("android.provider.extra.APP_PACKAGE", context.getPackageName());
                } else if (Build.VERSION.SDK_INT >= 21) {
                    // android 5.0-7.1
                    intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
                    intent.putExtra("app_package", context.getPackageName());
                    intent.putExtra("app_uid", context.getApplicationInfo().uid);
                } else if (Build.VERSION.SDK_INT == 19) {
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.setData(Uri.parse("package:" + context.getPackageName()));
                } else if (Build.VERSION.SDK_INT >= 15) {
                    // android 4.0
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // API 15 to 18 and API 20 reach this branch, since 20 is not 19 and is below
                    // 21; it opens the app details screen in a new task.
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", context.getPackageName(), null);
                    intent.setData(uri);
                }
                ((Activity) context).startActivityForResult(intent, REQUEST_SETTING_NOTIFICATION);

            }
        }).create();
        dialog.show();
        // getButton returns the buttons only once the dialog is shown, so the colours are set
        // after show.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.BLACK);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.BLACK);
    }

    /**
     * The action NotiReceiver filters on; a broadcast with it restarts the pending download.
     */
    public static final String ACTION_PERMISSION_NOTIFICATION_UPDATE = "action.permission.notification.update";
    /**
     * Request code given to startActivityForResult; this class does not handle its result.
     */
    public static final int REQUEST_SETTING_NOTIFICATION = 10021;
    private NotiReceiver notiReceiver;
    private String downloadUrl;
    private JSCallback downloadJSCallback;

    /**
     * When the matching action arrives it calls downloadApk again with the saved URL and callback,
     * so the permission check runs again and may show the dialog again.
     */
    private class NotiReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (ACTION_PERMISSION_NOTIFICATION_UPDATE.equals(intent.getAction())) {
                downloadApk(downloadUrl, downloadJSCallback, context);
            }
        }
    }

    /**
     * 退出程序
     */
    public void killProcess() {
        // Ends the whole process with status 0; nothing after this call runs.
        System.exit(0);
    }

    /**
     * 检查版本更新
     *
     * @param url
     * @param jsCallback
     */
    public void checkVersionUpdate(String url, String params, final JSCallback jsCallback) {
        // This overload always uses RELEASE, and its url argument is not used.
        EnvironmentType env = EnvironmentType.RELEASE;
        // params must be a JSON object string; channelNo is read from it and passed separately,
        // while the whole object is also sent as the body.
        com.alibaba.fastjson.JSONObject paramsJson = JSONObject.parseObject(params);
        String channelNo = paramsJson.getString("channelNo");
        AppReleaseService instance = AppReleaseService.getInstance();
        instance.checkUpdate(env, channelNo, paramsJson.toJSONString(), new AppReleaseListener() {
            @Override
            public void onFail(HttpInfo info) {
                Log.d(TAG, "onFail : " + info.toString());
                // invoke, not invokeAndKeepAlive, is used in both checkVersionUpdate overloads, so
                // under Weex each callback gets a single message.
                jsCallback.invoke(MessageCreater.createInvokeMessage("10002", "调用请求失败", info.toString()));
            }

            @Override
            public void onSuccess(String message) {
                Log.d(TAG, "onSuccess : " + message);
                org.json.JSONObject resultJson = new org.json.JSONObject();
                try {
                    resultJson.put("code", CHECK_NEED_DOWNLOAD);
                    resultJson.put("message", message);
                    jsCallback.invoke(MessageCreater.createInvokeMessage("10001", "调用成功", resultJson.toString()));
                } catch (JSONException e) {
                    jsCallback.invoke(MessageCreater.createInvokeMessage("10002", "调用失败", "调用失败"));
                }
            }
        });
    }

    public void checkVersionUpdate(String url, String params, final JSCallback jsCallback, String env) {
        EnvironmentType environmentType = null;
        // Same environment mapping as checkUpdate; url becomes the test base URL only when env is
        // not exactly "release".
        if ("release".equals(env)) {
            environmentType = EnvironmentType.RELEASE;
        } else {
            environmentType = EnvironmentType.TEST;
            EnvironmentPath.setTestBaseUrl(url);
        }
        com.alibaba.fastjson.JSONObject paramsJson = JSONObject.parseObject(params);
        String channelNo = paramsJson.getString("channelNo");
        AppReleaseService instance = AppReleaseService.getInstance();
        instance.checkUpdate(environmentType, channelNo, paramsJson.toJSONString(), new AppReleaseListener() {
            @Override
            public void onFail(HttpInfo info) {
                Log.d(TAG, "onFail : " + info.toString());
                jsCallback.invoke(MessageCreater.createInvokeMessage("10002", "调用请求失败", info.toString()));
            }

            @Override
            public void onSuccess(String message) {
                Log.d(TAG, "onSuccess : " + message);
                org.json.JSONObject resultJson = new org.json.JSONObject();
                try {
                    resultJson.put("code", CHECK_NEED_DOWNLOAD);
                    resultJson.put("message", message);
                    jsCallback.invoke(MessageCreater.createInvokeMessage("10001", "调用成功", resultJson.toString()));
                } catch (JSONException e) {
                    jsCallback.invoke(MessageCreater.createInvokeMessage("10002", "调用失败", "调用失败"));
                }
            }
        });
    }

}
