/*
 * Returns fixed strings for the SDK version and for the protocol version that is sent as pv.
 */
package com.iflytek.collector.common.config;

public class Version {
	
	/**
	 * 获取sdk版本号
	 * @return
	 */
	public static String getVersion() {
		return "1.0.1";
	} 
	
	/**
	 * 获取通信协议版本号
	 * @return
	 */
	public static String getProtocolVersion() {
		return "1.0";
	}
}
