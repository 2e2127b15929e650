package com.ixdaro.xiaoviedeochat.widget;

import android.app.Activity;
import android.app.ProgressDialog;

public class LoadingProgressDialog{
	private static ProgressDialog mDialog;
	

	

	public static void show(Activity activity, String toast) {

		if (!activity.isFinishing()) {
			dismiss();
			mDialog = new ProgressDialog(activity);
			mDialog.setMessage(toast);
			mDialog.show();

		}

	}
	
	public static void show(Activity activity, int toast) {

		
		if(null != activity && !activity.isFinishing()){
			dismiss();
			mDialog = new ProgressDialog(activity);
			mDialog.setMessage(activity.getString(toast));
			mDialog.show();
		}
	}

	public static void dismiss() {
		if(null != mDialog){
			mDialog.dismiss();
		}
	}

}
