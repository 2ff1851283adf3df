/*
 * Appends each free-log JSON object to the log cache file, each one preceded by a comma. When
 * sending is forced, or the file has reached CollectorConfig.SEND_THRESHOLD_SIZE, it reads the
 * file back, wraps it as a "freelog" JSON array, deletes the file and passes the payload to
 * SendHelper.
 */
package com.iflytek.idata.task;

import android.content.Context;

import com.iflytek.idata.DataStorage;
import com.iflytek.idata.SendHelper;
import com.iflytek.idata.config.CollectorConfig;
import com.iflytek.idata.util.Logging;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stores a free log; sends the stored free logs as "freelog" at once when asked, or when they
 * reach the size threshold.
 */
public class LogTask implements Runnable {

    private static final String TAG = "Collector";
    private final Context mContext;
    private final JSONObject mLogMsg;
    private final boolean mIsReal;

    public LogTask(Context context, JSONObject logMsg, boolean isReal) {
        mContext = context;
        mLogMsg = logMsg;
        mIsReal = isReal;
    }

    @Override
    public void run() {
        try {
            if (mLogMsg != null) {
                // The leading comma lets records be appended without reading the file; the reader
                // below drops the first character.
                DataStorage.writeToFile(mContext, "," + mLogMsg, DataStorage.getLogCacheName(), true);
            }
            if (mIsReal || DataStorage.getFileLength(mContext, DataStorage.getLogCacheName()) >= CollectorConfig.SEND_THRESHOLD_SIZE) {
                String content = DataStorage.readLogFromFile(mContext);
                if (content != null && content.length() > 1) {
                    JSONObject payload = new JSONObject();
                    // substring(1) drops the first comma, so ",{a},{b}" becomes "[{a},{b}]";
                    // content of length 1 or less holds no record and is skipped.
                    payload.put("freelog", new JSONArray("[" + content.substring(1) + "]"));
                    // The cache is emptied once its content is in the payload, so the next record
                    // starts a new list.
                    DataStorage.deleteFile(mContext, DataStorage.getLogCacheName());
                    SendHelper.sendMsg(mContext, payload.toString(), CollectorConfig.HEADER_PARAMS, "freelog", true);
                }
            }
        } catch (Exception e) {
            // Any failure, such as malformed JSON in the cache, is only logged; the cache file
            // then stays as it was.
            Logging.e(TAG, "free log error", e);
        }
    }
}
