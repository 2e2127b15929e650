/*
 * Watches connectivity changes while an activity has it registered, and calls
 * QavSdkLogic.initQavSDK whenever Wi-Fi or mobile data is connected. register and unRegister share
 * one static receiver instance; unRegister clears it, so the next register builds a new one.
 */
package com.ixdaro.xiaoviedeochat.receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.tencent.bugly.imsdk.crashreport.BuglyLog;
import com.ixdaro.xiaoviedeochat.logic.QavSdkLogic;

public class NetChangleReceiver extends BroadcastReceiver {
	static NetChangleReceiver mReceiver ;
	public static void register(Activity context) {
        if (mReceiver == null) {
            mReceiver = new NetChangleReceiver();
        }
        // Any error while registering is swallowed, which leaves the receiver unregistered without
        // notice.
        try {
            IntentFilter mFilter = new IntentFilter();
            mFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
            context.registerReceiver(mReceiver, mFilter);
        } catch (Exception e) {
        }
    }

    public static void unRegister(Activity context) {
        try {
            if (mReceiver != null) {
                context.unregisterReceiver(mReceiver);
            }
        } catch (Exception e) {
        }
        // The field is cleared even when unregistering failed, so the next register always creates
        // a fresh instance.
        mReceiver = null;
    }
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
            try {
                ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo wifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                NetworkInfo mobile = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                // Either network being CONNECTED is enough. A null NetworkInfo, as on a device
                // without that network type, counts as not connected.
                if ((wifi != null && wifi.getState() == NetworkInfo.State.CONNECTED) || (mobile != null && mobile.getState() == NetworkInfo.State.CONNECTED)) {
                	 QavSdkLogic.initQavSDK();
                }
            } catch (Exception e) {
                // Any error while checking or initialising is logged and not rethrown, so the
                // broadcast ends normally.
                BuglyLog.e("NetChangleReceive.onReceive", e.getMessage());
            }
        }
    }
}
