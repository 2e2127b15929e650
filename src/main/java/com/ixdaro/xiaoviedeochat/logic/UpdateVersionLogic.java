/*
 * Checks for app updates and keeps the latest server version info in a local table. checkVersion
 * posts the installed version name on a new thread, and when the server reports a different
 * version it stores that VersionInfo before calling the callback from the same thread.
 * getRemoteVersion reads the stored version back. versionIsUpdate compares it with the installed
 * one through check, which looks only at the first two dot-separated numbers.
 */
package com.ixdaro.xiaoviedeochat.logic;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;
import com.ixdaro.xiaoviedeochat.account.AccountInfoManager;
import com.ixdaro.xiaoviedeochat.application.MyApplication;
import com.ixdaro.xiaoviedeochat.domain.VersionInfo;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class UpdateVersionLogic {
	private static final String className = UpdateVersionLogic.class
			.getSimpleName();
	/**
	 * Keys are built by prefixing the simple class name, so versionName here is
	 * "UpdateVersionLogicversionName".
	 */
	private static final String versionName = className + "versionName";
	private static final String versionCode = className + "versionCode";
	private static final String isForced = className + "isForced";
	private static final String downloadUrl = className + "downloadUrl";
	private static final String versionHint = className + "versionHint";

	/**
	 * 获取当前客户端版本信息
	 */
	public static String getLocalVersion() {
		// "0.0" is returned when the package lookup fails.
		String localVersion = "0.0";
		PackageManager manager = MyApplication.getInstance()
				.getPackageManager();
		try {
			PackageInfo info = manager.getPackageInfo(MyApplication
					.getAppContext().getPackageName(), 0);
			localVersion = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return localVersion;
	}

	/**
	 * Equal trimmed strings never need an update. Otherwise only the first two dot-separated parts
	 * are compared numerically: "1.10" against "1.9" gives true, while "1.2.5" against "1.2" gives
	 * false. Each string needs at least two numeric parts, or Integer.valueOf or the array index
	 * throws.
	 */
	public static boolean check(String newVersionn, String oldVersion) {
		boolean need = false;
		if (!newVersionn.trim().equals(oldVersion.trim())) {
			String[] newCode = newVersionn.split("\\.");
			String[] oldCode = oldVersion.split("\\.");

			int big = Integer.valueOf(newCode[0]);
			int oldBig = Integer.valueOf(oldCode[0]);

			int small = Integer.valueOf(newCode[1]);
			int oldSmall = Integer.valueOf(oldCode[1]);

			if (big > oldBig) {
				need = true;
			} else if (big == oldBig) {
				if (small > oldSmall) {
					need = true;
				}
			}
		}

		return need;
	}

	public static void checkVersion(final CheckVersionCallback callback) {

		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				HttpURLConnection conn = null;
				InputStreamReader in = null;
				try {
					String version = getLocalVersion();
					URL url = new URL(" http://app.example/rom/api/127");
					conn = (HttpURLConnection) url.openConnection();
					conn.setDoInput(true);
					conn.setDoOutput(true);
					conn.setConnectTimeout(20000);
					conn.setRequestMethod("POST");
					conn.setRequestProperty("Content-Type",
							"application/x-www-form-urlencoded");
					conn.setRequestProperty("Charset", "utf-8");
					DataOutputStream dop = new DataOutputStream(
							conn.getOutputStream());
					// The installed versionName from getLocalVersion is sent under the versionCode
					// field.
					dop.writeBytes("&customerId="
							+ AccountInfoManager.getInstance().getCustomerId());
					dop.writeBytes("&appType=1");
					dop.writeBytes("&sysType=1");
					dop.writeBytes("&versionCode=" + version);
					dop.flush();
					dop.close();
					in = new InputStreamReader(conn.getInputStream());
					BufferedReader bufferedReader = new BufferedReader(in);
					StringBuffer strBuffer = new StringBuffer();
					String line = null;
					while ((line = bufferedReader.readLine()) != null) {
						strBuffer.append(line);
					}
					String result = strBuffer.toString();
					JSONObject jsonObj = new JSONObject(result);
					String error = jsonObj.optString("error");
					// A missing "error" field gives an empty string, so Integer.valueOf throws and
					// the catch reports callback.error().
					int errorCode = Integer.valueOf(error);
					if (errorCode == 0) {// 有新版本
						JSONObject dataObj = jsonObj.getJSONObject("data");
						VersionInfo entity = new VersionInfo();
						entity.setDownloadUrl(dataObj.optString("downloadUrl"));// 版本downloadUrl
						entity.setIsForced(dataObj.optString("is_forced"));
						entity.setUpdateHint(dataObj.optString("update_hint"));
						entity.setVersionCode(dataObj.optString("versionCode"));
						entity.setVersionName(dataObj.optString("versionName"));
						// Any difference between the installed version name and the server's
						// versionCode string counts as new, without a numeric comparison; the
						// entry is saved before newVersion runs, so getVersionInfo already sees
						// it.
						if (!version.equals(dataObj.optString("versionCode"))) {
							saveVersionInfo(entity);
							callback.newVersion(entity);
						} else {
							callback.noNewVersion();
						}
					} else {
						callback.noNewVersion();
					}
				} catch (Exception e) {
					// Any failure, from connecting to JSON parsing, ends in callback.error(),
					// which runs on the worker thread like the other callback methods.
					e.printStackTrace();
					callback.error();
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
					if (in != null) {
						try {
							in.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		});
		thread.start();
	}

	public interface CheckVersionCallback {
		void newVersion(VersionInfo entity);

		void noNewVersion();

		void error();
	}

	/**
	 * Keeps at most one VersionInfo row: the table is cleared before the new entry is saved, and a
	 * DbException is only logged.
	 */
	private static void saveVersionInfo(VersionInfo entity) {
		DbUtils db = DbUtils.create(MyApplication.getAppContext());
		try {
			db.deleteAll(VersionInfo.class);
			db.save(entity);
		} catch (DbException e) {
			e.printStackTrace();
		} finally {
			db.close();
		}
	}

	public static VersionInfo getVersionInfo() {
		VersionInfo entity = null;
		DbUtils db = DbUtils.create(MyApplication.getAppContext());
		try {
			// Returns null when the lookup throws.
			entity = db.findFirst(VersionInfo.class);
		} catch (DbException e) {
			e.printStackTrace();
		} catch (Throwable e) {
			// any other failure leaves the result as null
		} finally {
			db.close();
		}
		return entity;
	}

	public static String getRemoteVersion() {
		String version = "0.0";
		VersionInfo info = getVersionInfo();
		if (info != null) {
			// Falls back to "0.0" when nothing is stored or the stored versionCode is empty, so
			// check then compares against 0.0.
			if (!info.getVersionCode().equals(""))
				version = info.getVersionCode();
		}
		return version;
	}

	/**
	 * 是否有新版本：保存的服务器版本比本地新时返回 1，否则返回 0。
	 */
	public static int versionIsUpdate() {
		// With "2.0" stored and "1.9" installed this returns 1; with nothing stored the remote
		// side is "0.0", so it returns 0.
		return check(getRemoteVersion(), getLocalVersion()) ? 1 : 0;
	}
}
