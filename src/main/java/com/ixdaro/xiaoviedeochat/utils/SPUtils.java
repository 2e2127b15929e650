/*
 * Reads and writes string values in the app's default SharedPreferences file.
 */
package com.ixdaro.xiaoviedeochat.utils;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * 默认 SharedPreferences 的读写
 */
public class SPUtils {

	public static String getPrefString(Context context, String key, String defaultValue) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString(key, defaultValue);
	}

	public static void setPrefString(Context context, String key, String value) {
		// commit() writes to storage on the calling thread and blocks until the write finishes.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).commit();
	}

}
