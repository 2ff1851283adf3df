/*
 * Uploads collected data in one batch. send asks JsonHelper to package stored data and, if
 * anything results, passes its string to SendHelper with the header params and "salog". run wraps
 * send for use as a separate thread, while ResumeTask calls send directly on its own thread.
 */
package com.iflytek.idata.task;

import android.content.Context;

import com.iflytek.idata.JsonHelper;
import com.iflytek.idata.SendHelper;
import com.iflytek.idata.config.CollectorConfig;
import com.iflytek.idata.util.Logging;

import org.json.JSONObject;

public class SendTask extends Thread {
    private static final String TAG = "Collector";

    private Context mContext;

    public SendTask(Context context) {
        // Only the application context is kept, so the thread does not hold the caller's context.
        mContext = context.getApplicationContext();
    }

    @Override
    public void run() {
        try {
            send();
        } catch (Exception e) {
            Logging.e(TAG, "send data error:" + e);
        }

    }

    /**
     *
     * 发送数据
     */
    synchronized void send() {
        try {
            JSONObject json = JsonHelper.packageJson(mContext);
            // A null package means there is nothing stored to upload, and no request is made.
            if (json == null) {
                Logging.i(TAG, "nothing to send");
            } else {
                Logging.i(TAG, "send message " + json);
                SendHelper.sendMsg(mContext, json.toString(),
                        CollectorConfig.HEADER_PARAMS,
                        "salog", true);

            }
        } catch (Throwable e) {
            // Throwable is caught, so even errors are logged here and rarely reach the catch in
            // run.
            Logging.e(TAG, "send message error", e);
        }
    }

}
