/*
 * Base activity that sets the layout from getContentViewResId, injects views and registers with
 * the default EventBus so that subclasses receive events through onEventMainThread. It also ties
 * network requests to the page: onDestroy cancels the requests tagged with this activity and
 * unregisters it from the bus. Starting another page slides it in from the right, and finish
 * slides back.
 */
package com.ixdaro.xiaoviedeochat.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ixdaro.xiaoviedeochat.R;
import com.ixdaro.xiaoviedeochat.api.GsonRequest;
import com.ixdaro.xiaoviedeochat.api.RequestManager;
import com.ixdaro.xiaoviedeochat.event.EventAction;
import com.zalvovel.uilib.ViewUtils;

import de.greenrobot.event.EventBus;

/**
 * 页面基础类：加载布局并注入控件，管理请求和 EventBus 注册，与 BaseFragment 对应
 */
public abstract class SimpleBaseActivity extends Activity {

	/**
	 * 页面布局，在 setContentView 之前调用
	 */
	public abstract int getContentViewResId();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getContentViewResId());
		ViewUtils.inject(this);
		// A failed registration is only logged, so the page still opens.
		try {
			// 与 onDestroy 中的 unregister 对应
			EventBus.getDefault().register(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels the requests added through executeRequest, which tags them with this activity.
		RequestManager.cancelAll(this);
		EventBus.getDefault().unregister(this);
	}

	/**
	 * 默认的订阅方法，子类覆盖以接收事件
	 */
	public void onEventMainThread(EventAction action) {

	}

	protected void executeRequest(GsonRequest<?> request) {
		// 以页面为标记，onDestroy 时取消
		RequestManager.addRequest(request, this);
	}

	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		overridePendingTransition(R.anim.activity_in_right_left_anim,
				R.anim.activity_out_left_right_anim);
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
		// Uses the same slide-in pair as startActivity.
		overridePendingTransition(R.anim.activity_in_right_left_anim,
				R.anim.activity_out_left_right_anim);
	}

	@Override
	public void finish() {
		super.finish();
		// Reverse animation pair for leaving the page.
		overridePendingTransition(R.anim.activity_in_left_right, R.anim.activity_out_right_left);
	}
}
