/*
 * Dialog asking the user to log in again. It inflates relogin_dialog and uses name as its title. A
 * tap on the re-login text passes tv_zhuyi's text to the listener, dismisses the dialog, starts
 * LoginActivity and posts a RegistFinishEvent on the default EventBus.
 */
package com.ixdaro.xiaoviedeochat.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ixdaro.xiaoviedeochat.R;
import com.ixdaro.xiaoviedeochat.activity.LoginActivity;
import com.ixdaro.xiaoviedeochat.event.RegistFinishEvent;

import de.greenrobot.event.EventBus;

public class MyCustomDialog extends Dialog{
	/**
	 * Set only by the four-argument constructor; the other constructors leave name and
	 * customDialogListener null.
	 */
	private String name;
	private OnCustomDialogListener customDialogListener;
	/**
	 * Assigned in onCreate, so it is null until the dialog has been shown.
	 */
	public TextView tv_zhuyi;
	public MyCustomDialog(Context context, boolean cancelable,
			OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}
	public MyCustomDialog(Context context, int theme) {
		super(context, theme);
	}
	public MyCustomDialog(Context context) {
		super(context);
	}
	public MyCustomDialog(Context context, String name,OnCustomDialogListener customDialogListener) {
		super(context);
		this.name = name;
		this.customDialogListener = customDialogListener;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.relogin_dialog);
		this.setTitle(name);
		tv_zhuyi = (TextView) this.findViewById(R.id.tv_zhuyi);
		TextView tv_re_login = (TextView) this.findViewById(R.id.tv_re_login);
		tv_re_login.setOnClickListener(clickListener);
	}
	
	public interface OnCustomDialogListener {
		public void back(String name);
	}
	
	private View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Requires the dialog to have been built with the four-argument constructor, or the
			// listener is null here. The text is read before dismiss.
			customDialogListener.back(String.valueOf(tv_zhuyi.getText()));
			MyCustomDialog.this.dismiss();
			// Uses the clicked view's context to launch the login screen after the dialog closes.
			v.getContext().startActivity(new Intent(v.getContext(), LoginActivity.class));	
			EventBus.getDefault().post(new RegistFinishEvent("regist_finish"));
		}
	};
}
