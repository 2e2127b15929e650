/*
 * Network checks and dialog helpers for the audio/video screens. getNetWorkType sorts the active
 * network into none, Wi-Fi or mobile, and isNetworkAvailable builds on it. The other methods
 * create or toggle progress and error dialogs.
 */
package com.ixdaro.xiaoviedeochat.av;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ixdaro.xiaoviedeochat.utils.Utils;

/**
 * 音视频页面用的网络判断和对话框
 */
public class Util {

	public static final int NETTYPE_NONE = 0;
	public static final int NETTYPE_WIFI = 1;
	public static final int NETTYPE_MOBILE = 2;

	/**
	 * @return NETTYPE_NONE（无网络）、NETTYPE_WIFI 或 NETTYPE_MOBILE
	 */
	public static int getNetWorkType(Context context) {
		NetworkInfo info = Utils.getActiveNetwork(context);
		// A network that exists but is not connected counts as no network.
		if (info == null || !info.isConnected()) {
			return NETTYPE_NONE;
		}
		// Every connected type that is not Wi-Fi, Ethernet included, counts as mobile.
		return info.getType() == ConnectivityManager.TYPE_WIFI ? NETTYPE_WIFI : NETTYPE_MOBILE;
	}

	public static boolean isNetworkAvailable(Context context) {
		return getNetWorkType(context) != NETTYPE_NONE;
	}

	public static ProgressDialog newProgressDialog(Context context, int strRes) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setMessage(context.getString(strRes));
		// Neither the back key nor a touch outside can close the dialog, so the code must dismiss
		// it.
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}

	public static Dialog newErrorDialog(Context context, int strRes) {
		return new AlertDialog.Builder(context)
				.setMessage(strRes)
				.setPositiveButton(android.R.string.ok, null)
				.create();
	}

	/**
	 * 显示或关闭由 Activity 管理（onCreateDialog）的等待框
	 */
	@SuppressWarnings("deprecation")
	public static void switchWaitingDialog(Activity activity, ProgressDialog dialog, int dialogId,
			boolean show) {
		if (show) {
			// A null dialog means the activity has not created it yet. showDialog then makes it
			// through onCreateDialog.
			if (dialog == null || !dialog.isShowing()) {
				activity.showDialog(dialogId);
			}
		} else if (dialog != null && dialog.isShowing()) {
			activity.dismissDialog(dialogId);
		}
	}
}
