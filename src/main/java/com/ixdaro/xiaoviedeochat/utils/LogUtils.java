/*
 * Sends debug and error logs under one fixed tag so they can be filtered together.
 */
package com.ixdaro.xiaoviedeochat.utils;

import android.util.Log;

public class LogUtils {

	private static final String TAG = "xiaoviedeochat";

	public static void d(String msg) {
		Log.d(TAG, msg);
	}

	public static void e(String msg, Throwable tr) {
		Log.e(TAG, msg, tr);
	}
}
