/*
 * Checks text against three regular expressions: email address, mainland mobile number and
 * all-digit code. Each check returns false for null instead of throwing.
 */
package com.ixdaro.xiaoviedeochat.utils;

import java.util.regex.Pattern;

/**
 * 输入格式校验
 */
public class CheckUtils {

	private static final Pattern EMAIL = Pattern
			.compile("^[\\w.+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");
	// 大陆手机号：1 开头的 11 位数字，第二位为 3-9
	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
	/**
	 * Needs at least one digit, so the empty string fails the check.
	 */
	private static final Pattern NUM = Pattern.compile("^\\d+$");

	/** 是否为邮箱地址 */
	public static boolean checkEmail(String email) {
		return email != null && EMAIL.matcher(email).matches();
	}

	/** 是否为大陆手机号 */
	public static boolean isMobileNO(String mobile) {
		return mobile != null && MOBILE.matcher(mobile).matches();
	}

	/** 是否为纯数字（验证码） */
	public static boolean isNum(String str) {
		return str != null && NUM.matcher(str).matches();
	}

}
