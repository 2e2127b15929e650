/*
 * Shows short or long toasts from a string resource id or from text. All four use the application
 * context from MyApplication, so callers need no Activity.
 */
package com.ixdaro.xiaoviedeochat.utils;

import android.widget.Toast;

import com.ixdaro.xiaoviedeochat.application.MyApplication;

/**
 * 用应用 Context 显示的提示
 */
public class ToastUtils {

	/**
	 * Toast.makeText needs a thread with a Looper, so these are normally called from the main
	 * thread.
	 */
	public static void showShort(int resId) {
		Toast.makeText(MyApplication.getAppContext(), resId, Toast.LENGTH_SHORT).show();
	}

	public static void showShort(CharSequence text) {
		Toast.makeText(MyApplication.getAppContext(), text, Toast.LENGTH_SHORT).show();
	}

	public static void showLong(int resId) {
		Toast.makeText(MyApplication.getAppContext(), resId, Toast.LENGTH_LONG).show();
	}

	public static void showLong(CharSequence text) {
		Toast.makeText(MyApplication.getAppContext(), text, Toast.LENGTH_LONG).show();
	}
}
