/*
 * Reads device identifiers and the screen size. The three identifier getters turn a null result or
 * any exception, such as a missing permission, into an empty string, so they never return null.
 * patternFilter cleans an id string independently of the other methods.
 */
package com.iflytek.collector.common.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

/**
 * Device identities; each is empty when the device does not give it to this app.
 */
public class CollectUtil {

    /**
     * Letters, digits, '-' and '_' are kept, up to 64; null when nothing is left.
     */
    public static String patternFilter(String duid) {
        if (duid == null) {
            return null;
        }
        // Example: "ab:cd 12" becomes "abcd12"; the class keeps only ASCII letters, digits, '_'
        // and '-'.
        String filtered = duid.replaceAll("[^0-9A-Za-z_-]", "");
        // The cut happens after filtering, so the 64-character limit counts kept characters only.
        if (filtered.length() > 64) {
            filtered = filtered.substring(0, 64);
        }
        return filtered.isEmpty() ? null : filtered;
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getIMEI(Context context) {
        try {
            // getDeviceId can throw SecurityException without the phone permission; the catch
            // below turns that into "" too.
            String imei = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            return "";
        }
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getIMSI(Context context) {
        try {
            String imsi = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSubscriberId();
            return imsi == null ? "" : imsi;
        } catch (Exception e) {
            return "";
        }
    }

    @SuppressLint("HardwareIds")
    public static String getWifiMac(Context context) {
        try {
            // The WifiManager is taken from the application context rather than from the given
            // context.
            String mac = ((WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getMacAddress();
            return mac == null ? "" : mac;
        } catch (Exception e) {
            return "";
        }
    }

    /** "widthxheight" in pixels. */
    public static String getResolution(Context context) {
        // Example: a 1080 by 2340 display gives "1080x2340".
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels + "x" + metrics.heightPixels;
    }
}
