/*
 * Answers network questions: whether an active connected network exists, and the type and subtype
 * names of a given NetworkInfo.
 */
package com.iflytek.collector.common.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {

    public static boolean isNetworkAvailable(Context context) {
        try {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = manager.getActiveNetworkInfo();
            // False when there is no active network, when it is not connected, or when the lookup
            // throws.
            return info != null && info.isConnected();
        } catch (Exception e) {
            return false;
        }
    }

    /** "wifi", "mobile", ... */
    public static String getNetType(NetworkInfo info) {
        // The name is lower-cased, or "" when it is null.
        return info.getTypeName() == null ? "" : info.getTypeName().toLowerCase();
    }

    /** "LTE", "HSPA", ...; empty for wifi. */
    public static String getNetSubType(NetworkInfo info) {
        return info.getSubtypeName() == null ? "" : info.getSubtypeName();
    }
}
