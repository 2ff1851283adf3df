package eeui.android.iflytekHyapp.module.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.content.ContextCompat;

/**
 * The hourly alarm: starts AlarmService again, which syncs and sets the next alarm.
 */
public class AlarmReceive extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ContextCompat.startForegroundService(context, new Intent(context, AlarmService.class));
    }
}
