/*
 * Gathers app and device facts for records: ids from CollectorConfig, the app's version and label,
 * total memory and internal storage as decimal byte strings, the last network location and whether
 * a network is available. getAppVersion and getLocation return null on a system-side failure,
 * while getAppName, getMemorySize and getRomSize let exceptions through.
 */
package com.iflytek.idata.util;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.StatFs;

import com.iflytek.collector.common.util.NetworkUtil;
import com.iflytek.idata.config.CollectorConfig;

/**
 * App and device facts for records.
 */
public class FucUtil {

    public static String getAppid(Context context) {
        return CollectorConfig.APP_ID;
    }

    public static String getChannelId(Context context) {
        return CollectorConfig.CHANNEL_ID;
    }

    public static String getAppVersion(Context context) {
        try {
            // versionName can itself be null; an unknown package ends in the catch and also gives
            // null.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return null;
        }
    }

    public static String getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    /**
     * Control characters other than line breaks become spaces; the text is cut at
     * CollectorConfig.LENGTH_MAX characters.
     */
    public static String StringFilter(String text) {
        if (text == null) {
            return null;
        }
        // The class is control characters minus \n, so tabs and carriage returns become spaces
        // while line breaks stay: "a\tb\nc" gives "a b\nc".
        String filtered = text.replaceAll("[\\p{Cntrl}&&[^\n]]", " ");
        // Only longer text is cut, to its first LENGTH_MAX characters, so the result is never
        // longer than that limit.
        return filtered.length() > CollectorConfig.LENGTH_MAX ? filtered.substring(0, CollectorConfig.LENGTH_MAX) : filtered;
    }

    /** Total memory in bytes. */
    public static String getMemorySize(Context context) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
        return String.valueOf(info.totalMem);
    }

    /** Total internal storage in bytes. */
    public static String getRomSize(Context context) {
        StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
        // Both factors are long, so the product cannot overflow int: 4,000,000 blocks of 4096
        // bytes give 16,384,000,000.
        return String.valueOf(statFs.getBlockCountLong() * statFs.getBlockSizeLong());
    }

    /**
     * The last known location, or null without a location permission or fix.
     */
    public static Location getLocation(Context context) {
        // Only the coarse permission is checked, which matches the network provider used below.
        if (context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        try {
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            // Gives null when the provider holds no cached fix; the catch turns a missing provider
            // or a refused request into null as well.
            return manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        return NetworkUtil.isNetworkAvailable(context);
    }
}
