/*
 * Records the app going to the background by closing the current foreground stretch in the state
 * preferences. appPause decrypts the session id and reads START_MILLIS, both written by
 * ResumeTask, then computes the elapsed time and, in auto page mode, stores a page event. It then
 * adds the elapsed time to DURATION, sets START_MILLIS to -1 and END_MILLIS to now. It overwrites
 * CollectorConfig.SID as a side effect. It needs a prior resume; without one it returns without
 * writing anything.
 */
package com.iflytek.idata.task;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.iflytek.idata.DataStorage;
import com.iflytek.idata.config.CollectorConfig;
import com.iflytek.idata.config.DataKeys;
import com.iflytek.idata.entity.EventEntity;
import com.iflytek.idata.util.EncryptorUtil;
import com.iflytek.idata.util.Logging;

public class PauseTask extends Thread {
    private static final String TAG = "Collector";

    private Context mContext;

    public PauseTask(Context context) {
        try {
            // The application context is kept so the background thread does not hold the caller's
            // context; if this call throws, the passed context is used as is.
            mContext = context.getApplicationContext();
        } catch (Exception e) {
            Logging.e(TAG, "PauseTask getApplicationcontext failed", e);
            mContext = context;
        }
    }

    @Override
    public void run() {
        try {
            appPause();
        } catch (Exception e) {
            Logging.e(TAG, "call onPause error", e);
        }

    }

    /**
     * 程序进去后台后执行
     */
    public void appPause() {

        SharedPreferences state = DataStorage.getStateSp(mContext);
        if (null == state) {
            Logging.w(TAG, "sharedpreferences is null");
            return;
        }

        // 获取session会话
        CollectorConfig.SID = EncryptorUtil.decrypt(state.getString(
                DataKeys.SESSION_ID, null));

        // 程序进入后台当前时间
        long nowMillis = System.currentTimeMillis();
        // 程序启动时间
        long startMillis = state.getLong(DataKeys.START_MILLIS, -1);

        // A start time of -1 is the background marker written at the end of appPause, so a second
        // pause in a row returns here, as does a missing session id.
        if (-1 == startMillis || null == CollectorConfig.SID) {
            Logging.w(TAG, "onPause called before onResume");
            return;
        }

        // 计算本次session会话时长
        long duration = nowMillis - startMillis;

        // 添加activity信息
        if (CollectorConfig.IS_AUTO_PAGE_MODE) {
            // Page events are recorded only in auto page mode, using the start time and elapsed
            // time of this foreground stretch.
            addActivityPage(startMillis, duration);
        }

        // 计算累加本次activity时间到总session会话时长中
        long durationMillis = state.getLong(DataKeys.DURATION, 0);
        // Example: with DURATION at 5000, START_MILLIS 1000 and now 4000, duration is 3000 and
        // 8000 is stored.
        durationMillis += duration;

        SharedPreferences.Editor editor = state.edit();
        // START_MILLIS -1 marks the app as in the background. ResumeTask reads END_MILLIS to judge
        // the gap before the next resume and to time the close record.
        editor.putLong(DataKeys.DURATION, durationMillis)
                // 不添加代表应用程序在后台
                .putLong(DataKeys.START_MILLIS, -1)
                // 保存onPause时间
                .putLong(DataKeys.END_MILLIS, nowMillis).apply();
    }


    /**
     * 添加activity信息
     *
     * @param startMillis
     * @param duration
     */
    private void addActivityPage(long startMillis, long duration) {
        // The page event takes the session, start and elapsed time of this stretch and the page
        // name currently held in CollectorConfig.PAGE_NAME.
        EventEntity entity = new EventEntity();
        entity.sid = CollectorConfig.SID;
        entity.durationLong = duration;
        entity.type = "page";
        entity.startTp = startMillis;
        entity.idString = CollectorConfig.PAGE_NAME;
        // A user id is attached only when binding is on and the current uid is non-empty.
        if (CollectorConfig.BIND) {
            if (!TextUtils.isEmpty(CollectorConfig.CurrentUid))
                entity.uid = CollectorConfig.CurrentUid;
        }
        DataStorage.addEvent(mContext, entity);
    }

}
