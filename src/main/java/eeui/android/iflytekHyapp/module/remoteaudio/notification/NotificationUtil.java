/*
 * Builds and updates one ongoing notification whose custom layout carries a title and a play/pause
 * button. getInstance keeps a single instance tied to the application context. Its constructor
 * prepares the RemoteViews and wires the button to an "action.play" broadcast, which
 * NotificationBroadcast receives. showNotification must run before toggleSwitch can do anything,
 * since toggleSwitch reposts the stored Notification and returns while it is null. Every post uses
 * the same id, so each one replaces the shown notification and cancel removes it.
 */
package eeui.android.iflytekHyapp.module.remoteaudio.notification;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import app.jaltero.framework.activity.PageActivity;

import eeui.android.iflytekHyapp.R;
import eeui.android.iflytekHyapp.module.remoteaudio.AudioPlayer;

public class NotificationUtil {
    /**
     * Shared by notify and cancel, so every post replaces the earlier one instead of adding a
     * second notification.
     */
    private static final int NOTIFICATION_ID = 10003; //通知的id
    private Context mContext;
    private NotificationManager notificationManager;
    /**
     * Null until showNotification runs; toggleSwitch reposts this same object after changing
     * mRemoteViews, the view it was built with.
     */
    private Notification notification;
    private RemoteViews mRemoteViews;
    @SuppressLint("StaticFieldLeak")
    private static NotificationUtil notificationUtil;

    /**
     * Created lazily with no locking, so only the first caller's context is used; its application
     * context is kept so the static field holds no activity.
     */
    public static NotificationUtil getInstance(Context context) {
        if (notificationUtil == null) {
            notificationUtil = new NotificationUtil(context.getApplicationContext());
        }
        return notificationUtil;
    }

    private NotificationUtil(Context context) {
        this.mContext = context;
        notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        mRemoteViews = new RemoteViews(mContext.getPackageName(), R.layout.view_notify_small);
        Intent mIntent = new Intent();
        mIntent.setAction("action.play");
        mIntent.setPackage(context.getPackageName());
        // FLAG_UPDATE_CURRENT with request code 1 reuses one PendingIntent for the play button
        // instead of adding a new one each time; from Android 12 it must say it is immutable.
        PendingIntent mPendingIntentPlay = PendingIntent.getBroadcast(mContext, 1, mIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        mRemoteViews.setOnClickPendingIntent(R.id.btn_custom_play, mPendingIntentPlay);
        mRemoteViews.setTextViewText(R.id.tv_custom_song_singer, mContext.getText(R.string.notification_name));
        // The starting icon reflects AudioPlayer's state at construction time; later changes
        // arrive only through toggleSwitch.
        mRemoteViews.setImageViewResource(R.id.btn_custom_play, AudioPlayer.getInstance(mContext).isPlaying() ? R.mipmap.ic_pause : R.mipmap.ic_play);
    }


    /**
     * Builds the notification for three platform ranges and posts it under NOTIFICATION_ID. From
     * Android 8 it first registers the "channel_demo" channel at low importance and ties the
     * notification to it. The custom view is set with setCustomContentView from Jelly Bean on, and
     * with setContent below that. Each call rebuilds the notification field, so toggleSwitch then
     * reposts the newest one.
     */
    public void showNotification() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel("channel_demo",
                    mContext.getString(R.string.app_name),
                    NotificationManager.IMPORTANCE_LOW);
            notificationChannel.setDescription("通知栏");
            notificationChannel.enableLights(false);
            notificationChannel.setLightColor(Color.BLUE);
            notificationChannel.enableVibration(true); //是否震动
            notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400}); //震动的模式
            notificationManager.createNotificationChannel(notificationChannel);
            // From Android 8 the channel's importance decides how the notification shows, so
            // PRIORITY_HIGH takes effect only on the older branches.
            notification = new NotificationCompat.Builder(mContext, "channel_demo")
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setWhen(System.currentTimeMillis())
                    .setCustomContentView(getContentView(false))
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setTicker("正在播放")
                    .setOngoing(true)
                    .setChannelId(notificationChannel.getId())
                    .build();

        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            notification = new NotificationCompat.Builder(mContext, "channel_demo")
                    .setWhen(System.currentTimeMillis())
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setCustomContentView(getContentView(false))
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setTicker("正在播放")
                    .setOngoing(true)
                    .build();
        } else {
            notification = new NotificationCompat.Builder(mContext, "channel_demo")
                    .setWhen(System.currentTimeMillis())
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContent(getContentView(false))
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setTicker("正在播放")
                    .setOngoing(true)
                    .build();
        }

        notificationManager.notify(NOTIFICATION_ID, notification);
    }

    /**
     * 获得默认的 audio PendingIntent
     */
    private PendingIntent getDefaultIntent(int flags) {
        Intent nullIntent = new Intent();
        return PendingIntent.getActivity(mContext, 1, nullIntent, flags);
    }

    /**
     * 通知栏视图
     *
     * @param isLarge 是否是大图
     */
    private RemoteViews getContentView(boolean isLarge) {

        if (mRemoteViews == null) {
            mRemoteViews = new RemoteViews(mContext.getPackageName(), R.layout.view_notify_small);
        }
        return mRemoteViews;
    }


    // 设置通知栏文字
    public void setText(CharSequence text) {
        // Changes only the RemoteViews; the new text appears when the notification is next posted,
        // for example by toggleSwitch or showNotification.
        mRemoteViews.setTextViewText(R.id.tv_custom_song_singer, text);
    }

    /**
     * isPause true shows the pause image (playback running) and false the play image. The stored
     * notification is then posted again under the same id so the change appears.
     */
    public void toggleSwitch(boolean isPause) {
        if (mRemoteViews == null || notificationManager == null || notification == null) {
            return;
        }
        mRemoteViews.setImageViewResource(R.id.btn_custom_play, isPause ? R.mipmap.ic_pause : R.mipmap.ic_play);
        notificationManager.notify(NOTIFICATION_ID, notification);
    }

    /**
     * Removes the notification but keeps the notification field set, so a later toggleSwitch would
     * post it again.
     */
    public void cancel() {
        if (notificationManager != null) {
            notificationManager.cancel(NOTIFICATION_ID);
        }
    }


    /**
     * 打开 应用的通知设置界面
     */
    public static void openNotificationSettings(Context mContext,int requestCode) {
        try {
            Intent intent = new Intent();
            //设置动作
            if (Build.VERSION.SDK_INT >= 26) {
                // android 8.0引导
                intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
                intent.putExtra("android.provider.extra.APP_PACKAGE", mContext.getPackageName());
                intent.putExtra("android.provider.extra.CHANNEL_ID", mContext.getApplicationInfo().uid);
            }
            intent.putExtra("app_package", mContext.getPackageName());
            intent.putExtra("app_uid", mContext.getApplicationInfo().uid);
            ((PageActivity) mContext).startActivityForResult(intent,requestCode);
        } catch (Exception e) {
            e.printStackTrace();
            //如果没有找到 直接跳到应用信息界面
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", mContext.getPackageName(), null));
            ((PageActivity) mContext).startActivityForResult(intent,requestCode);
        }
    }
    /**
     * True unless the user has blocked this app's notifications, as NotificationManagerCompat
     * reports it.
     */
    public static boolean checkNotificationEnable(Activity activity) {
        return NotificationManagerCompat.from(activity).areNotificationsEnabled();
    }

}
