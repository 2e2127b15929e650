/*
 * Passes the null-to-empty string conversion on to StringUtils.getString.
 */
package com.ixdaro.xiaoviedeochat.utils;

/**
 * 其他工具方法
 */
public class OtherUtils {

	/** 防止空指针：null 返回 "" */
	public static String getString(String str) {
		return StringUtils.getString(str);
	}

}
