/*
 * Reports whether an active network is connected, using Utils.getActiveNetwork. It also reads the
 * current Wi-Fi name from WifiManager through the application context.
 */
package com.ixdaro.xiaoviedeochat.utils;

import android.content.Context;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

/**
 * 网络状态
 */
public class NetUtils {

	/** 是否有可用的网络连接 */
	public static boolean isNetworkConnected(Context context) {
		NetworkInfo info = Utils.getActiveNetwork(context);
		return info != null && info.isConnected();
	}

	/** 当前连接的 wifi 名称（去掉引号），未连接 wifi 时返回 null */
	public static String getSSID(Context context) {
		WifiManager wifi = (WifiManager) context.getApplicationContext()
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
		// The platform reports "<unknown ssid>" when no Wi-Fi name is available, and that case is
		// treated as not connected.
		if (info == null || info.getSSID() == null || "<unknown ssid>".equals(info.getSSID())) {
			return null;
		}
		String ssid = info.getSSID();
		// The length check matters because a lone quote character both starts and ends with a
		// quote. Without the check, substring(1, 0) would throw.
		if (ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
			ssid = ssid.substring(1, ssid.length() - 1);
		}
		return ssid;
	}

}
