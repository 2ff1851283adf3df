/*
 * Reports the device's network state two ways. isOnline asks the newer Network and
 * NetworkCapabilities API on the application that eeui provides, while isNetworkConnected and
 * getAPNType read the older NetworkInfo of the given context through getActiveNetworkInfo.
 * getAPNType then maps the active connection to 0, to 1 for Wi-Fi, or to 2 through 5 from the
 * mobile subtype.
 */
package eeui.android.iflytekHyapp.module.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import app.jaltero.framework.ui.eeui;

/**
 * 网络状态
 */
public class NetWorkUtils {

    /**
     * 是否能上网：the active network has been checked by the system and reaches the internet.
     */
    public static boolean isOnline() {
        ConnectivityManager manager = (ConnectivityManager) eeui.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service or no active network each lead to null here and to false below, rather
        // than to an exception.
        Network network = manager == null ? null : manager.getActiveNetwork();
        NetworkCapabilities capabilities = network == null ? null : manager.getNetworkCapabilities(network);
        // VALIDATED, not just INTERNET, so a network that is connected but failed the system's
        // internet check returns false.
        return capabilities != null && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
    }

    /**
     * 是否有已连接的网络
     */
    public static boolean isNetworkConnected(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected();
    }

    /**
     * 网络类型：0 无网络，1 WIFI，2 2G，3 3G，4 4G，5 其它移动网络
     */
    public static int getAPNType(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        if (info == null || !info.isConnected()) {
            return 0;
        }
        // Any Wi-Fi connection returns 1 before the subtype is read.
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return 1;
        }
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return 2;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return 3;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return 4;
            // Any other subtype returns 5, including 5G's NETWORK_TYPE_NR, which is not listed.
            default:
                return 5;
        }
    }

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null manager gives null, which both callers treat as not connected.
        return manager == null ? null : manager.getActiveNetworkInfo();
    }
}
