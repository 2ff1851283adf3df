/*
 * Holds process-wide mutable settings and device identifiers as static fields that the upload code
 * reads and updates directly. TEST_MODE and UPLOAD_TIMES are volatile, so a write made on one
 * thread, such as the upload callback's increment, is seen by the others. Intervals are in
 * milliseconds, e.g. 60*60*8*1000 = 28,800,000 (8 hours), and sizes are in bytes, e.g.
 * 50*1024*1024 = 52,428,800.
 */
package com.iflytek.collector.common.config;

public class CollectConfig {
	/**
	 * 是否是测试模式，测试模可以可以减少心跳包上传，减轻测试影响
	 */
	public static volatile boolean TEST_MODE = false;
	/**
	 * 探测超时时间
	 */
	public static int DETECT_TIMEOUT = 100;

	/**
	 * 最小剩余存储空间大小
	 */
	public static long MIN_AVAILABLE_SIZE = 50 * 1024 * 1024;

	/**
	 * 每次最大上传文件大小
	 */
	public static long CACHE_FILE_SIZE = 20 * 1024;

	/**
	 * 联网检测间隔
	 */
	public static long DETECT_INTERVAL = 60 * 60 * 8 * 1000;

	/**
	 * 邻居机检测间隔
	 */
	public static long REPORT_PEER_INTERVEL = 60 * 60 * 24 * 1000;

	/**
	 * wifi配置上传间隔
	 */
	public static long REPORT_CONF_WIFI_INTERVEL = 60 * 60 * 24 * 1000;

	/**
	 * 安装应用上传时间间隔
	 */
	public static long REPORT_INSTALL_APP_INTERVEL = 60 * 60 * 24 * 1000;

	/**
	 * 设备imei号
	 */
	public static String VALUE_IMEI;

	/**
	 * 设备剧网mac地址
	 */
	public static String VALUE_NET_MAC = "";

	/**
	 * 设备imsi号
	 */
	public static String VALUE_IMSI;
	
	/**
	 * 上传次数
	 */
	public static volatile int UPLOAD_TIMES;
	/**
	 * 是否探测邻居机状态
	 */
	public static boolean DETECT_PEER = true;
	/**
	 * 自定标识
	 */
	public static String VALUE_DUID;
}
