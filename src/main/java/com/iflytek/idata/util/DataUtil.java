/*
 * Checks that a string is non-null and that its default-charset byte length is within a limit.
 */
package com.iflytek.idata.util;

/**
 * 数据相关的util
 *
 */
public class DataUtil {

	public final static int SIZE_1K = 1024;

	/**
	 * 验证字符串是否符合长度要求
	 */
	public static boolean isLegal(String str, int size) {
		return str != null && str.getBytes().length <= size;
	}
}
