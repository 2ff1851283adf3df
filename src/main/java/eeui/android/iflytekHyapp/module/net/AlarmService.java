/*
 * Runs a periodic job: each start spawns a worker thread that, when the network is up and the
 * cached user record holds a schoolId, calls EntranceExecuteService.execute with it. Each start
 * also arms a one-shot alarm one hour ahead that fires a broadcast to AlarmReceive. On Android O
 * and later, onCreate creates a silent high-importance notification channel and moves the service
 * to the foreground with a sync icon.
 */
package eeui.android.iflytekHyapp.module.net;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.Log;

import app.jaltero.framework.extend.module.eeuiCommon;

import com.shuyu.gsyvideoplayer.utils.NetworkUtils;

import eeui.android.iflytekHyapp.module.sync.EntranceExecuteService;

import java.util.Map;

public class AlarmService extends Service {


    /**
     * One hour in milliseconds: 1000*60*60 = 3,600,000.
     */
    private static final int TASK_TIME = 1000*60*60;
    /**
     * Reusing one request code with the same Intent makes getBroadcast match the earlier
     * PendingIntent, so set() replaces any pending alarm rather than stacking a second one.
     */
    private static final int PENDING_REQUEST = 0;
    private static final String tag = "tag";

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, not bound.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);


        // Notification channels exist only from API 26; below that the service stays in the
        // background and shows no notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(
                    "alarmService",
                    "定时服务",
                    NotificationManager.IMPORTANCE_HIGH);
            // Clearing the sound keeps the high-importance channel silent.
            channel.setSound(null, null);
            notificationManager.createNotificationChannel(channel);

            startForeground(1, new Notification.Builder(getApplicationContext(), "alarmService")
                    .setSmallIcon(android.R.drawable.stat_notify_sync)
                    .build());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }



    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // The job runs off the main thread, where onStartCommand is called, and every start
        // launches its own thread.
        new Thread(new Runnable() {
            @Override
            public void run() {

                //网络不可用时不执行; the hourly alarm is still armed in onStartCommand
                if (!NetworkUtils.isAvailable(AlarmService.this)) {
                    return;
                }

                /**
                 * 当前系统时间
                 */
                Log.e("wj","循环执行了，哈哈."+System.currentTimeMillis());

                EntranceExecuteService entrance = new EntranceExecuteService();

                // If there is no cached user map, or it has no schoolId, the run ends without
                // calling execute.
                String schoolId =getSchoolId(AlarmService.this);

                if(schoolId==null){
                    return;
                }
                Log.d("schoolId",schoolId);
                entrance.execute(AlarmService.this,schoolId);
            }
        }).start();

        /**
         * 定时器开启服务
         */
        AlarmManager manager =(AlarmManager)getSystemService(ALARM_SERVICE);
        // The alarm is armed whatever the worker thread does, so the hourly chain continues even
        // without network or a schoolId.
        if (manager != null) {
            int taskTime = 1000*60*60;
            // The elapsed time since boot counts time spent asleep, and the WAKEUP type wakes the
            // device; for example, an elapsed time of 10,000 gives a trigger at 3,610,000.
            long trigTime = SystemClock.elapsedRealtime()+taskTime;
            Intent i = new Intent(this, AlarmReceive.class);
            // The immutable flag declares the PendingIntent's mutability, which newer Android
            // versions require.
            PendingIntent pi = PendingIntent.getBroadcast(
                    this, PENDING_REQUEST, i, PendingIntent.FLAG_IMMUTABLE);
            manager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, trigTime, pi);
        }

        // The base Service's default return value decides how the system restarts the service.
        return super.onStartCommand(intent, flags, startId);

    }

    /**
     * 获取学校id
     */
    public String getSchoolId(Context context){
        
        // Reads the "cache.user" entry with a null default; any non-Map result yields null, and
        // the schoolId value must be a String.
        Object object = eeuiCommon.getCaches(context, "cache.user", null);
        if(object instanceof Map){
            return (String) ((Map) object).get("schoolId");
        }
        return  null;
    }


}
