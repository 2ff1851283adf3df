/*
 * Handles the app returning to the foreground by either starting a new session or continuing the
 * stored one. isNeedRestart chooses between them. A new session is started on the first resume in
 * the process, or when the gap since END_MILLIS exceeds RESTART_INTERVAL. Otherwise START_MILLIS
 * and END_MILLIS are reset to now and the stored session id is reloaded into CollectorConfig.SID.
 * A new session stores a close record for the previous stored session and a boot record. It then
 * rewrites the state keys and uploads pending data on this thread. PauseTask later reads the
 * START_MILLIS and SESSION_ID written here.
 */
package com.iflytek.idata.task;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.text.TextUtils;

import com.iflytek.idata.DataStorage;
import com.iflytek.idata.config.CollectorConfig;
import com.iflytek.idata.config.DataKeys;
import com.iflytek.idata.entity.BootEntity;
import com.iflytek.idata.entity.CloseEntity;
import com.iflytek.idata.util.EncryptorUtil;
import com.iflytek.idata.util.FucUtil;
import com.iflytek.idata.util.Logging;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.UUID;

public class ResumeTask extends Thread{
    private static final String TAG = "Collector";

    private Context mContext;

    public ResumeTask(Context context){
        mContext = context.getApplicationContext();
    }

    @Override
    public void run() {
        try{
            appResume();
        }catch(Exception e){
            Logging.e(TAG, "call onResume error", e);
        }
    }

    /**
     * 程序进到前台后执行
     */
    private void appResume() {
        SharedPreferences state = DataStorage.getStateSp(mContext);
        if (null == state) {
            Logging.w(TAG, "sharedpreferences is null");
            return;
        }

        boolean isRestart = isNeedRestart(state);
        if (isRestart) {
            startNewSession(state);
        } else {
            extendCurrentSession(state);
        }

    }

    /**
     * 开启新会话
     *
     * @param state
     */
    private void startNewSession(SharedPreferences state) {
        // The global start time, index and session id are reset first so the boot record below is
        // built from the new values.
        CollectorConfig.TIME_START = System.currentTimeMillis();
        CollectorConfig.INDEX = 0;
        CollectorConfig.SID = createSid();
        Logging.d(TAG, "Open a new session " + CollectorConfig.SID);

        CloseEntity entity = new CloseEntity();
        // The stored id still belongs to the previous session, because it is overwritten only
        // further down.
        entity.sid = EncryptorUtil.decrypt(state.getString(
                DataKeys.SESSION_ID, null));
        // With no previous session id, as on the very first run, no close record is written.
        if(!TextUtils.isEmpty(entity.sid)){
            // The close record starts at the last pause time and carries the foreground time that
            // PauseTask accumulated in DURATION.
            entity.startTp = state.getLong(DataKeys.END_MILLIS, -1);
            entity.durationLong = state.getLong(DataKeys.DURATION, -1);
            DataStorage.addClose(mContext, entity);
        }

        BootEntity bootEntity = new BootEntity(CollectorConfig.SID, CollectorConfig.TIME_START);
        Location location = FucUtil.getLocation(mContext);
        if(location != null){
            // US symbols force a '.' decimal separator whatever the device locale, with at most
            // eight fractional digits; for example 31.86 becomes "31.86".
            DecimalFormat df = new DecimalFormat("#.########", DecimalFormatSymbols.getInstance(Locale.US));
            bootEntity.lat = df.format(location.getLatitude());
            bootEntity.lng = df.format(location.getLongitude());
        }
        DataStorage.addBoot(mContext, bootEntity);

        SharedPreferences.Editor editor = state.edit();
        String encryptSid = EncryptorUtil.encrypt(CollectorConfig.SID);
        // DURATION is reset to 0 so PauseTask starts accumulating afresh for the new session.
        editor.putString(DataKeys.SESSION_ID, encryptSid).putLong(
                DataKeys.START_MILLIS, CollectorConfig.TIME_START).putLong(
                DataKeys.END_MILLIS, CollectorConfig.TIME_START)
                .putLong(DataKeys.DURATION, 0).apply();
        // send is called directly rather than start, so the upload runs on this thread after the
        // state has been saved.
        new SendTask(mContext).send();
    }

    /**
     * 延伸当前session时间
     *
     * @param state
     */
    private void extendCurrentSession(SharedPreferences state) {
        long currentTimestamp = System.currentTimeMillis();
        SharedPreferences.Editor editor = state.edit();
        // Continuing the session only restarts the foreground clock; the accumulated DURATION is
        // left for PauseTask to add to.
        editor.putLong(DataKeys.START_MILLIS, currentTimestamp).putLong(
                DataKeys.END_MILLIS, currentTimestamp).apply();

        CollectorConfig.SID = EncryptorUtil.decrypt(state
                .getString(DataKeys.SESSION_ID, null));
        Logging.d(TAG, "Extend current session: " + CollectorConfig.SID);
    }

    /**
     * APP重启判断
     *
     * @param state
     */
    private boolean isNeedRestart(SharedPreferences state) {
        // The flag is cleared here, so only the first resume in a process forces a new session.
        if (CollectorConfig.FIRST_LAUNCH) {
            CollectorConfig.FIRST_LAUNCH = false;
            return true;
        }
        // If no END_MILLIS is stored, last is -1 and the interval is roughly the current epoch
        // time.
        long last = state.getLong(DataKeys.END_MILLIS, -1);
        long now = System.currentTimeMillis();
        long interval = now - last;

        // Example: last pause at 1000 and now 31000 gives an interval of 30000. The session
        // continues if RESTART_INTERVAL is 30000 or more, since equality counts as within the
        // interval.
        if (interval <= CollectorConfig.RESTART_INTERVAL) {
            return false;
        }
        return true;
    }
    /**
     * 随机生成SID
     */
    private String createSid() {
        String sid = UUID.randomUUID().toString();
        // Removing the dashes leaves the UUID's 32 hex characters.
        sid = sid.replace("-", "");
        return sid;
    }
}
