package com.iflytek.idata;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.iflytek.collector.common.Collector;
import com.iflytek.collector.common.service.LogService;
import com.iflytek.idata.config.CollectorConfig;
import com.iflytek.idata.util.Logging;

import java.util.Map;

/**
 * Hands a message to the collector: it is written to the shared folder, the collector service is
 * started when it is not known to run, and the collector is asked to send this package's messages.
 */
public class SendHelper {

    private static final String TAG = "Collector";
    private static final long CHECK_START_DELAY = 15 * 1000;

    public static void sendMsg(final Context context, String payload, Map<String, String> headerParams, String logName,
                               boolean needStartService) {
        // The message is written before any broadcast, so it is already in place when the
        // collector is asked to send.
        DataStorage.copyToShareFile(context, payload, headerParams, logName);
        // A start is tried on every call while SERVICE_START_SUCC is false.
        if (needStartService && !CollectorConfig.SERVICE_START_SUCC) {
            try {
                // This is set before the start, so it stays true even when startService throws.
                CollectorConfig.HAS_SEND_START_INTENT = true;
                context.startService(new Intent(context, LogService.class));
                // The check broadcast goes out from the main thread fifteen seconds after the
                // start.
                new Handler(Looper.getMainLooper()).postDelayed(
                        () -> context.sendBroadcast(new Intent("com.iflytek.collector.action_CHECK_START_RESULT")),
                        CHECK_START_DELAY);
            } catch (Exception e) {
                // A failed start is only logged; the send broadcast below still goes out.
                Logging.e(TAG, "start log service error", e);
            }
        }
        Intent send = new Intent(Collector.ACTION_SEND);
        send.putExtra("pkg_name", context.getPackageName());
        context.sendBroadcast(send);
    }
}
