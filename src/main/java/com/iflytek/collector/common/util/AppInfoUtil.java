/*
 * Builds and caches a shared HashParam of app, device and network attributes. The first call to
 * getAppInfo fills it through initialDevInfo. Once that has finished without an exception, later
 * calls refresh only the network type and subtype and return the same object. If any step throws,
 * initOK stays false and the next call clears and rebuilds everything. Callers always receive the
 * shared instance rather than a new map.
 */
package com.iflytek.collector.common.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

public class AppInfoUtil {

	public static final String OS_IMEI = "imei";

	public static final String OS_IMSI = "imsi";

	public static final String OS_RESOLUTION = "resolution";

	public static final String NET_SUBTYPE = "net_subtype";

	public static final String WAP_PROXY = "net_type";

	public static final String APP_VER_NAME = "app_ver";

	public static final String APP_NAME = "app_name";

	public static final String APP_PKG_NAME = "pkg_name";

	public static final String NET_MAC = "mac";

	/**
	 * Each row is a key and value pair that initialDevInfo copies into the cache in a loop. The
	 * values are read from Build when the class loads.
	 */
	public static String[][] BUILD_INFO = { { "vendor", Build.MANUFACTURER },
			{ "model", Build.MODEL } };

	public static final String OS_SYSTEM = "platform";

	public static final String OS_RELEASE = "os_release";

	private static HashParam initInfo = new HashParam();

	/**
	 * Read and written only through the synchronized getAppInfo, because initialDevInfo is private
	 * and has no other caller.
	 */
	private static boolean initOK = false;

	public static synchronized HashParam getAppInfo(Context context) {
        if(initOK){
            // The network can change after the first build, so only these keys are rewritten here.
            // True is passed for cover, unlike the false used during the first build.
            appendNetProxyParam(context, initInfo, true);
            return initInfo;
        }else{
            initialDevInfo(context);
            return initInfo;
        }
    }

	private static void initialDevInfo(Context context) {
        try {
            // Clearing drops any entries left by an earlier attempt that failed partway through.
            initInfo.clear();
            // 1.设置系统类型
            initInfo.putParam(AppInfoUtil.OS_SYSTEM, "Android");
            // 2.设置应用名称和应用版本号
            AppInfoUtil.initAppVerInfo(initInfo, context);
            // 3.设置IMEI
            initInfo.putParam(AppInfoUtil.OS_IMEI,
                    CollectUtil.getIMEI(context));
            // 4.设置IMSI
            initInfo.putParam(AppInfoUtil.OS_IMSI,
                    CollectUtil.getIMSI(context));
            // 5.平台Android版本号
            initInfo.putParam(AppInfoUtil.OS_RELEASE, Build.VERSION.RELEASE);
            // 6
            // "vendor",     厂商信息,
            // "model",          手机型号,
            for (int i = 0; i < AppInfoUtil.BUILD_INFO.length; i++) {
                initInfo.putParam(AppInfoUtil.BUILD_INFO[i][0],
                        AppInfoUtil.BUILD_INFO[i][1]);
            }
            // 7.联网方式，代理类型和子类型 "net_type",       连接类型,
            // "net_subtype",通讯子类型


            appendNetProxyParam(context, initInfo, false);

            // 8.mac
            String mac = CollectUtil.getWifiMac(context);
            initInfo.putParam(AppInfoUtil.NET_MAC, mac);
            // 9.屏幕分辨率
            initInfo.putParam(AppInfoUtil.OS_RESOLUTION,
                    CollectUtil.getResolution(context));
            // Reached only if every step returned normally. initAppVerInfo swallows its own
            // exceptions, so a failed package lookup leaves the app keys unset without blocking
            // this flag.
            initOK = true;
        } catch (Exception e) {
            initOK = false;
        }

    }

	public static void appendNetProxyParam(Context context,
			HashParam initInfo,Boolean cover) {
		
		// A null context writes only an empty network type and leaves the subtype untouched.
		if(context==null){
			initInfo.putParam(AppInfoUtil.WAP_PROXY,"",cover);
			return;
		}
		
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = manager.getActiveNetworkInfo();
		// When there is no active network, both keys are set to empty strings.
		if (netInfo == null) {
			initInfo.putParam(AppInfoUtil.WAP_PROXY,"",cover);
			initInfo.putParam(AppInfoUtil.NET_SUBTYPE,"",cover);
		} else {
			initInfo.putParam(AppInfoUtil.WAP_PROXY, NetworkUtil.getNetType(netInfo),cover);
			initInfo.putParam(AppInfoUtil.NET_SUBTYPE, NetworkUtil.getNetSubType(netInfo),cover);
		}
	}

	public static void initAppVerInfo(HashParam initInfo, Context context) {
		try {
			// Both lookups use the caller's own package. If the label lookup throws after the
			// version is stored, the version stays set and the name is missing.
			PackageInfo appInfo = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
			ApplicationInfo applicationInfo = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(), 0);
			initInfo.putParam(AppInfoUtil.APP_VER_NAME, appInfo.versionName);
			initInfo.putParam(AppInfoUtil.APP_NAME,
					applicationInfo.loadLabel(context.getPackageManager())
							.toString());
		} catch (Exception e) {
		}
	}

}
