/*
 * Confirms that a password-reset link was emailed. It reads the "pwd" and "sent_email" extras,
 * shows the address in tv_sent_email, and closes on the back row. Its layout comes from
 * getContentViewResId, and the injected views are used right after super.onCreate.
 */
package com.ixdaro.xiaoviedeochat.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvovel.uilib.view.annotation.ViewInject;
import com.ixdaro.xiaoviedeochat.R;
import com.ixdaro.xiaoviedeochat.base.SimpleBaseActivity;

/**
 * 重置密码之后通过邮件发送密码重置链接页面
 */
public class EmailResetPwdCompleteActivity extends SimpleBaseActivity implements
		View.OnClickListener {
	@ViewInject(R.id.tv_title)
	TextView tv_title;
	@ViewInject(R.id.tv_sent_email)
	TextView tv_sent_email;
	@ViewInject(R.id.ll_back)
	LinearLayout ll_back;

	String mPwd;
	String mEmail;

	@Override
	public int getContentViewResId() {
		return R.layout.activity_email_reset_pwd_complete;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		initOnclickListener();
	}

	/**
	 * 初始化界面
	 */
	private void initView() {
		// getExtras returns null when the intent has no extras, so the starting screen must put
		// both keys in the bundle.
		Bundle bundle = getIntent().getExtras();
		mPwd = bundle.getString("pwd");
		mEmail = bundle.getString("sent_email");
		tv_sent_email.setText("" + mEmail);
	}
	
	/**
	 * 初始化监听器
	 */
	private void initOnclickListener() {
		ll_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back:
			// Finishing hands control back to the screen that started the reset flow.
			finish();
			break;

		default:
			break;
		}
	}
	@Override
	protected void onStop() {
		super.onStop();
	}
}
