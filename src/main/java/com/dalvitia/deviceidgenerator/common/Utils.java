/*
 * Reads device identifiers for this app: the MAC address of a network interface, the telephony
 * IMEI, and a random UUID that is created once and then kept in private SharedPreferences. It also
 * passes MD5 hashing on to the helper in the video-chat utils package. Failures while reading
 * hardware or telephony data give an empty string instead of an exception, so callers must treat
 * "" as "not available".
 */
package com.dalvitia.deviceidgenerator.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.UUID;

/**
 * 设备信息工具：MAC 地址、IMEI、固定的设备 UUID 和 MD5。
 */
public class Utils {

	private static final String PREFS_NAME = "device_id_generator";
	private static final String KEY_DEVICE_UUID = "constant_device_uuid";

	/**
	 * 返回指定网卡的 MAC 地址（如 "wlan0"）；interfaceName 为 null 时取第一个有 MAC 的网卡。
	 * 找不到时返回空字符串。
	 */
	public static String getMACAddress(String interfaceName) {
		try {
			// Interfaces are checked in the order the platform lists them. With a null name, the
			// first interface that has a non-empty hardware address wins, so the result can change
			// if that order changes.
			for (NetworkInterface intf : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				if (interfaceName != null && !intf.getName().equalsIgnoreCase(interfaceName)) {
					continue;
				}
				byte[] mac = intf.getHardwareAddress();
				if (mac == null || mac.length == 0) {
					continue;
				}
				StringBuilder sb = new StringBuilder();
				for (byte b : mac) {
					if (sb.length() > 0) {
						sb.append(':');
					}
					// %02X prints a negative byte as its unsigned value, so 0x0A gives "0A" and
					// (byte) -1 gives "FF", and each byte is always two characters.
					sb.append(String.format("%02X", b));
				}
				return sb.toString();
			}
		} catch (Exception e) {
			// 无法读取网卡信息
		}
		// Reached when no interface matches, when none has an address, or when listing the
		// interfaces fails.
		return "";
	}

	/**
	 * 返回设备 IMEI；没有电话功能或没有 READ_PHONE_STATE 权限时返回空字符串。
	 */
	@SuppressWarnings("deprecation")
	public static String deviceIMEI(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// getDeviceId can return null, for example on devices without telephony, so null is
			// turned into "" the same way as a missing permission.
			String imei = tm == null ? null : tm.getDeviceId();
			return imei == null ? "" : imei;
		} catch (SecurityException e) {
			return "";
		}
	}

	/**
	 * 返回本机固定的 UUID：第一次调用时生成并保存，之后一直返回同一个值。
	 */
	public static synchronized String getConstantDeviceUUID(Context context) {
		SharedPreferences sp = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		String uuid = sp.getString(KEY_DEVICE_UUID, null);
		if (uuid == null) {
			uuid = UUID.randomUUID().toString();
			// commit writes to storage before it returns. Together with the synchronized method,
			// this stops two callers from each making and keeping a different UUID.
			sp.edit().putString(KEY_DEVICE_UUID, uuid).commit();
		}
		return uuid;
	}

	/** 字符串的 MD5（小写十六进制）。 */
	public static String getMD5(String str) {
		return com.ixdaro.xiaoviedeochat.utils.Utils.getMD5(str);
	}
}
