/*
 * A button that runs a countdown through TimeCountUtil, ticking every second. On each tick it
 * shows the remaining whole seconds followed by textAfter, and when the countdown ends it shows
 * textBefore. A running timer is cancelled when a new countdown starts or when the view leaves the
 * window.
 */
package com.ixdaro.xiaoviedeochat.view;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.AttributeSet;
import android.widget.Button;

import com.ixdaro.xiaoviedeochat.utils.TimeCountUtil;

/**
 * 获取验证码按钮：setLenght 开始倒计时（由 TimeCountUtil 计时并在倒计时中禁止点击），
 * 倒计时中显示“剩余秒数 + textAfter”，结束后显示 textBefore。
 */
public class TimeButton extends Button {

	private String textAfter;
	private String textBefore;
	private TimeCountUtil timer;

	public TimeButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 倒计时中秒数后面的文字 */
	public TimeButton setTextAfter(String textAfter) {
		this.textAfter = textAfter;
		return this;
	}

	/** 倒计时结束后按钮的文字 */
	public TimeButton setTextBefore(String textBefore) {
		this.textBefore = textBefore;
		return this;
	}

	/** 以 lenght 毫秒开始倒计时 */
	public void setLenght(long lenght) {
		// Cancelling the earlier timer stops two countdowns from writing the text at the same
		// time.
		if (timer != null) {
			timer.cancel();
		}
		timer = new TimeCountUtil(findActivity(), lenght, 1000, this) {
			@Override
			public void onTick(long millisUntilFinished) {
				super.onTick(millisUntilFinished);
				if (textAfter != null) {
					// Integer division truncates, so 59999 ms shows as 59.
					setText(millisUntilFinished / 1000 + textAfter);
				}
			}

			@Override
			public void onFinish() {
				super.onFinish();
				if (textBefore != null) {
					setText(textBefore);
				}
			}
		};
		timer.start();
	}

	@Override
	protected void onDetachedFromWindow() {
		if (timer != null) {
			timer.cancel();
		}
		super.onDetachedFromWindow();
	}

	/**
	 * Unwraps ContextWrapper layers until it finds an Activity. If the chain ends at a context
	 * that is not an Activity, the cast throws ClassCastException.
	 */
	private Activity findActivity() {
		Context context = getContext();
		while (context instanceof ContextWrapper && !(context instanceof Activity)) {
			context = ((ContextWrapper) context).getBaseContext();
		}
		return (Activity) context;
	}

}
