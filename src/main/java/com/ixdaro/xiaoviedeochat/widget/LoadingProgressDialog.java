/*
 * Keeps one progress dialog through a static reference. Each show first dismisses the previous
 * dialog, then creates and shows a new one on the given activity.
 */
package com.ixdaro.xiaoviedeochat.widget;

import android.app.Activity;
import android.app.ProgressDialog;

public class LoadingProgressDialog{
	private static ProgressDialog mDialog;
	

	

	public static void show(Activity activity, String message) {

		// Unlike the resource-id overload, this one does not check activity for null.
		if (!activity.isFinishing()) {
			dismiss();
			mDialog = new ProgressDialog(activity);
			mDialog.setMessage(message);
			mDialog.show();

		}

	}
	
	public static void show(Activity activity, int messageResId) {

		
		if(null != activity && !activity.isFinishing()){
			dismiss();
			mDialog = new ProgressDialog(activity);
			mDialog.setMessage(activity.getString(messageResId));
			mDialog.show();
		}
	}

	public static void dismiss() {
		// mDialog is never cleared, so later calls dismiss the same dialog again.
		if(null != mDialog){
			mDialog.dismiss();
		}
	}

}
