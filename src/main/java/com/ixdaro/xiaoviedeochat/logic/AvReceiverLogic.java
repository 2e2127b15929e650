/*
 * Lets an activity listen for the audio/video SDK's context start and close broadcasts and reports
 * the start result through a callback. register must run before unRegister, since unRegister only
 * acts once a filter exists.
 */
package com.ixdaro.xiaoviedeochat.logic;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public class AvReceiverLogic {

	IntentFilter intentFilter;
	Activity mActivity;
	
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
	@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("com.tencent.avsdk.ACTION_START_CONTEXT_COMPLETE")) {
				int mLoginErrorCode = -1;
				// A missing result extra counts as success here, because the default is 0.
				mLoginErrorCode = intent.getIntExtra("av_error_result", 0);					
				if( mLoginErrorCode == 0 ){
					if (mCallback!=null) {
						mCallback.initOk();
					}
				}else{
					
					// Codes below 70169 log in again to fetch a fresh signature; other codes
					// restart SDK initialization. Either way the callback gets initErr.
					if( mLoginErrorCode < 70169 ){
						LoginLogic loginLogic = new LoginLogic();
						loginLogic.getSigByServer();
					}else{
						QavSdkLogic.initQavSDK();
					}
					if (mCallback!=null) {
						mCallback.initErr();
					}
				}
			}else if(action.equals("com.tencent.avsdk.ACTION_CLOSE_CONTEXT_COMPLETE")){
			}
		}
    };
	
	/**
	 * Stores the activity and callback before registering, so the receiver can call back as soon
	 * as a broadcast arrives.
	 */
	public void register(Activity activity, IReceiverCallback callback) {
		mActivity = activity;
		mCallback = callback;
		intentFilter = new IntentFilter();
		intentFilter.addAction("com.tencent.avsdk.ACTION_START_CONTEXT_COMPLETE");
		intentFilter.addAction("com.tencent.avsdk.ACTION_CLOSE_CONTEXT_COMPLETE");
		
		activity.registerReceiver(mBroadcastReceiver, intentFilter);
	}
	
	public void unRegister(Activity activity) {
		if (intentFilter != null) {
			intentFilter.addAction("com.tencent.avsdk.ACTION_START_CONTEXT_COMPLETE");
			intentFilter.addAction("com.tencent.avsdk.ACTION_CLOSE_CONTEXT_COMPLETE");
			activity.unregisterReceiver(mBroadcastReceiver);
		}
	}
	
	public interface IReceiverCallback {
		
		void initOk();
		void initErr();
		
	}
	
	IReceiverCallback mCallback;
	
}
