/*
 * Runnable that packages collected data as JSON via JsonHelper and sends it through SendHelper
 * with the shared header params, the "salog" argument and the start-service flag. A null package
 * sends nothing, and exceptions are printed, not thrown.
 */
package com.iflytek.idata.task;

import android.content.Context;

import com.iflytek.idata.JsonHelper;
import com.iflytek.idata.SendHelper;
import com.iflytek.idata.config.CollectorConfig;

import org.json.JSONObject;

public class BackgroundTask implements Runnable {

    private Context mContext;
    private boolean mNeedStartService;

    public BackgroundTask(Context context, boolean needStartService) {
        this.mContext = context;
        this.mNeedStartService = needStartService;
    }

    @Override
    public void run() {
        try {
            JSONObject json = JsonHelper.packageJson(mContext);
            if (json != null)
                SendHelper.sendMsg(mContext, json.toString(),
                        CollectorConfig.HEADER_PARAMS, "salog",
                        mNeedStartService);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
