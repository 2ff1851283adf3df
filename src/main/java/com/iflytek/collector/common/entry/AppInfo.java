/*
 * Carries one app's identity and upload target, and converts it to and from a seven-field
 * pipe-separated string.
 */
package com.iflytek.collector.common.entry;

import java.io.Serializable;

public class AppInfo implements Serializable {

	public String packageName;
	public String appName;
	public String versionName;
	public String appId;
	public String channel;
	public String destination;
	public String source;

	/**
	 * Splits on a literal pipe and assigns the parts by position. A null input or fewer than seven
	 * parts is caught and yields null. Because split drops trailing empty strings, an empty last
	 * field also yields null.
	 */
	public static AppInfo build(String info) {
		AppInfo inf = null;
		try {
			inf = new AppInfo();
			String[] tmp = info.split("\\|");
			inf.appName = tmp[0];
			inf.versionName = tmp[1];
			inf.appId = tmp[2];
			inf.channel = tmp[3];
			inf.packageName = tmp[4];
			inf.source = tmp[5];
			inf.destination = tmp[6];
		} catch(Exception e) {
			inf = null;
		}
		return inf;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append(appName).append("|");
		sb.append(versionName).append("|");
		sb.append(appId).append("|");
		sb.append(channel).append("|");
		sb.append(packageName).append("|");
		sb.append(source).append("|");
		sb.append(destination);
		return sb.toString();
	}
}
