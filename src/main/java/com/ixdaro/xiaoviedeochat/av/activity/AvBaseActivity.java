/*
 * Base screen for call activities that watches connectivity for as long as the activity exists.
 * The receiver is registered in onCreate and removed in onDestroy. Whenever a connectivity
 * broadcast finds neither mobile nor Wi-Fi connected, it shows a toast and calls the subclass hook
 * onNotNetConnection.
 */
package com.ixdaro.xiaoviedeochat.av.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.widget.Toast;

import com.ixdaro.xiaoviedeochat.R;

public abstract class AvBaseActivity extends Activity {
	static final int DIALOG_ON_EXTERNAL_CAPTURE_FAILED = 10;
	static final int DIALOG_OFF_EXTERNAL_CAPTURE_FAILED = 12;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IntentFilter netIntentFilter = new IntentFilter();
		netIntentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		// Paired with the unregister in onDestroy, so subclasses that override either method must
		// call super.
		registerReceiver(connectionReceiver, netIntentFilter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(connectionReceiver);
	}

	private BroadcastReceiver connectionReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			ConnectivityManager connectMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

			// A network type the device lacks yields null and counts as down; the hook fires only
			// when both types are missing or down, so Wi-Fi alone counts as connected.
			NetworkInfo mobNetInfo = connectMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			NetworkInfo wifiNetInfo = connectMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			// 设备可能没有某种网络类型，此时返回null
			if ((mobNetInfo == null || !mobNetInfo.isConnected()) && (wifiNetInfo == null || !wifiNetInfo.isConnected())) {
				// unconnect network
				Toast.makeText(context, R.string.notify_no_network, Toast.LENGTH_LONG).show();
				onNotNetConnection();
			}
		}
	};

	/**
	 * Called on every broadcast that finds no network, so it can run more than once.
	 */
	public abstract void onNotNetConnection();
}
