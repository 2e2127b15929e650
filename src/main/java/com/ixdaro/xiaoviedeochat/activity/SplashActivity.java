/*
 * Shows a splash screen for at least two seconds, then opens either the login screen or the main
 * screen. onStart tries an automatic login when both a stored account and a password exist.
 * Otherwise it stops the context held by getQavsdkControl and schedules WHAT_LOGIN after
 * sleepTime. A successful login goes through timeAction, which waits out the rest of the two
 * seconds. A login error or no network goes straight to the login screen with the stored
 * credentials. onStop drops pending messages, and since onStart runs again on return, the delay is
 * scheduled anew.
 */
package com.ixdaro.xiaoviedeochat.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvovel.uilib.view.annotation.ViewInject;
import com.ixdaro.xiaoviedeochat.R;
import com.ixdaro.xiaoviedeochat.account.AccountInfoManager;
import com.ixdaro.xiaoviedeochat.application.MyApplication;
import com.ixdaro.xiaoviedeochat.av.Util;
import com.ixdaro.xiaoviedeochat.base.SimpleBaseActivity;
import com.ixdaro.xiaoviedeochat.logic.LoginLogic;

public class SplashActivity extends SimpleBaseActivity {
	private static final int WHAT_LOGIN = 1;
	private static final int WHAT_MAIN = 2;
	/**
	 * Set just before login so that timeAction can measure how long the login took.
	 */
	long startTime = 0;
	/**
	 * Minimum time in milliseconds that the splash stays on screen.
	 */
	private static final int sleepTime = 2000;
	@ViewInject(R.id.tv_version)
	public TextView text_version ;
	
	@Override
	public int getContentViewResId() {
		return R.layout.activity_splash;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	

	@Override
	protected void onStart() {
		super.onStart();
		
		String username = AccountInfoManager.getInstance().getAccount();
		String password = AccountInfoManager.getInstance().getPassword();
		if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) {
			startTime = System.currentTimeMillis();
			login(username, password);
		} else {
			((MyApplication) this.getApplicationContext()).getQavsdkControl().stopContext();
			mHandler.sendEmptyMessageDelayed(WHAT_LOGIN, sleepTime);// 显示2秒后进入系统
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		mHandler.removeCallbacksAndMessages(null); // onStart sends it again
	}

	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case WHAT_LOGIN:
				gotoActivity(LoginActivity.class);
				break;
			case WHAT_MAIN:
				gotoActivity(MainActivity.class);
				break;
			default:
				break;
			}
		}
	};

	// 登录
	private void login(final String account, final String password) {
		// Without a network connection the login screen opens at once, carrying the stored account
		// and password as extras.
		if (!Util.isNetworkAvailable(this)) {
			Toast.makeText(this,
					R.string.the_current_network,
					Toast.LENGTH_SHORT).show();
			startActivity(new Intent(this, LoginActivity.class).putExtra(
					"account", account).putExtra("password", password));
			finish();
		} else {
			LoginLogic loginc = new LoginLogic();
			// The result arrives through the callback: loginOk continues to timeAction, and
			// loginErr falls back to the login screen.
			loginc.loginUser(true, false, new LoginLogic.ILoginCallback() {

				@Override
				public void loginOk() {
					timeAction();
				}

				@Override
				public void loginErr() {
					startActivity(new Intent(SplashActivity.this,
							LoginActivity.class).putExtra("account", account)
							.putExtra("password", password));
					finish();
				}

			}, this, account, password);
		}
	}

	private void timeAction() {
		// Example: if login took 700 ms, WHAT_MAIN is posted 1300 ms later; if it took 2500 ms,
		// MainActivity opens right away.
		long difTime = System.currentTimeMillis() - startTime;
		if (difTime > sleepTime) {
			startActivity(new Intent(getApplicationContext(), MainActivity.class));
			finish();
		} else {
			mHandler.sendEmptyMessageDelayed(WHAT_MAIN, sleepTime - difTime);
		}
	}

	/**
	 * Finishes the splash after starting the target, so pressing back does not return to it.
	 */
	private void gotoActivity(Class targetActivity) {
		Intent targetIntent = new Intent(this, targetActivity);
		startActivity(targetIntent);
		finish();
	}
	
	
}
