/*
 * Relays the system screen-on and screen-off broadcasts to one listener. requestScreenStateUpdate
 * registers the receiver on first use, replaces the listener on later calls and reports the
 * current state at once from PowerManager.
 */
package com.ixdaro.xiaoviedeochat.observer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.PowerManager;

/**
 * 监听屏幕亮灭
 */
public class ScreenObserver {

	public interface ScreenStateListener {
		void onScreenOn();

		void onScreenOff();
	}

	private final Context mContext;
	private ScreenStateListener mListener;

	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Broadcasts that arrive while no listener is set are ignored.
			if (mListener == null) {
				return;
			}
			if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
				mListener.onScreenOn();
			} else if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
				mListener.onScreenOff();
			}
		}
	};

	public ScreenObserver(Context context) {
		mContext = context;
	}

	/**
	 * 先报告当前状态，之后每次亮灭都回调
	 */
	public void requestScreenStateUpdate(ScreenStateListener listener) {
		// Registering only while no listener is set keeps repeat calls from registering the
		// receiver twice.
		if (mListener == null) {
			IntentFilter filter = new IntentFilter();
			filter.addAction(Intent.ACTION_SCREEN_ON);
			filter.addAction(Intent.ACTION_SCREEN_OFF);
			mContext.registerReceiver(mReceiver, filter);
		}
		mListener = listener;
		PowerManager pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
		// isInteractive gives the current state at once, so the caller need not wait for the next
		// change.
		if (pm.isInteractive()) {
			listener.onScreenOn();
		} else {
			listener.onScreenOff();
		}
	}
}
