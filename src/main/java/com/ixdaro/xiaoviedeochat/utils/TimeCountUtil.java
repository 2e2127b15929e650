/*
 * A countdown that locks a "resend code" button while it runs. CountDownTimer calls onTick each
 * interval with the time remaining, which disables the button and shows the seconds left with the
 * first two characters in red. onFinish restores the prompt text, clickability and background.
 */
package com.ixdaro.xiaoviedeochat.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.widget.Button;

import com.ixdaro.xiaoviedeochat.R;

public class TimeCountUtil extends CountDownTimer {

	private Button btn;
    private Activity mActivity;
    
	public TimeCountUtil(long millisInFuture, long countDownInterval) {
		super(millisInFuture, countDownInterval); // 参数依次为总时长,和计时的时间间隔
	}
	
	/**
	 * The activity supplies resources for the background drawables, and btn is the button that
	 * onTick and onFinish update.
	 */
	public TimeCountUtil(Activity activity, long millisInFuture, long countDownInterval,Button btn) {
		super(millisInFuture, countDownInterval);
        this.mActivity = activity;
        this.btn = btn;
	}

	@SuppressLint("NewApi")
	@Override
	public void onTick(long millisUntilFinished) {
		// 计时过程显示
		btn.setClickable(false); // 防止重复点击
		// Example: 59500 ms left gives 59500 / 1000 = 59, which shows "59秒后可重新发送".
		btn.setText(millisUntilFinished / 1000 + "秒后可重新发送");
		btn.setBackground(mActivity.getResources().getDrawable(R.color.login_bt_bg));
		Spannable span = new SpannableString(btn.getText().toString());    //获取按钮的文本
        // The span covers characters 0 to 2; with a two-digit count those are the digits, and with
        // one digit, such as "9秒…", it colours the digit and "秒".
        span.setSpan(new ForegroundColorSpan(Color.RED), 0, 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);//将倒计时的时间设置为红色
        btn.setText(span); 
	}

	@SuppressLint("NewApi")
	@Override
	public void onFinish() { // 计时完毕时触发
		btn.setText("重新获取验证码");
		btn.setClickable(true);
		btn.setBackground(mActivity.getResources().getDrawable(R.color.app_bg));
	}
}
