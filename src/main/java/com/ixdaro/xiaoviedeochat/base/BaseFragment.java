/*
 * Base fragment that sets up a progress dialog, screen metrics and EventBus registration in
 * onActivityCreated, and undoes them in onDestroy. Volley GET requests built with newRequest and
 * sent through executeRequest are tagged with the fragment, so onDestroy cancels any that are
 * still pending. Starting and finishing activities add slide animations, and an optional screen
 * observer records when the screen turns on.
 */
package com.ixdaro.xiaoviedeochat.base;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ixdaro.xiaoviedeochat.R;
import com.ixdaro.xiaoviedeochat.api.GsonRequest;
import com.ixdaro.xiaoviedeochat.api.HeadersUtil;
import com.ixdaro.xiaoviedeochat.api.RequestManager;
import com.ixdaro.xiaoviedeochat.event.EventAction;
import com.ixdaro.xiaoviedeochat.observer.ScreenObserver;
import com.ixdaro.xiaoviedeochat.utils.ToastUtils;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Type;
import java.util.Map;

/**
 * 与UI相关的功能操作基础类
 * 
 */
public abstract class BaseFragment extends com.zalvovel.uilib.base.BaseFragment {
	/**
	 * Filled in onActivityCreated; getHeight and getWidth read it and must not be called before
	 * then.
	 */
	private DisplayMetrics dm;
	/**
	 * Null until onActivityCreated. showDialog() and dismissDialog() check for null, but
	 * showDialog(String) calls setMessage first, so the dialog must already exist.
	 */
	private ProgressDialog mDialog;

	@Override
	public void onDestroy() {
		super.onDestroy();
		// A single try covers all three steps, so an exception in an earlier step skips the later
		// ones.
		try {
			dismissDialog();
			// Cancels the requests queued through executeRequest, which tags them with this
			// fragment.
			RequestManager.cancelAll(this);
			EventBus.getDefault().unregister(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void showDialog() {
		if (mDialog != null && !mDialog.isShowing()) {
			mDialog.show();
		}
	}

	public void showDialog(String tip) {
		mDialog.setMessage(tip);
		showDialog();
	}

	public void dismissDialog() {
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
	}

	protected void loadComplete() {

	}

	/**
	 * Always a GET. On any Volley error the listener first calls the loadComplete hook, so
	 * subclasses can end their loading state, and then shows the load-failure toast.
	 */
	protected <T> GsonRequest<T> newRequest(String url, Map<String, String> params, Type type,
			Response.Listener<T> listener) {
		return new GsonRequest<T>(Request.Method.GET, url, params, HeadersUtil.getHeaders(), type,
				listener, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						loadComplete();
						ToastUtils.showShort(R.string.load_server_failure);
					}
				});
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mDialog = new ProgressDialog(getActivity());
		mDialog.setMessage(getString(R.string.on_process));
		mDialog.setCanceledOnTouchOutside(false);
		dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

		try {
			EventBus.getDefault().register(this); // eventbus注册
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Gives the fragment a main-thread subscriber method, which EventBus 2 registration needs;
	 * subclasses override it to react to EventAction posts.
	 */
	public void onEventMainThread(EventAction aciton) {

	}

	private boolean screenOn = false;

	private ScreenObserver mScreenObserver;

	protected void initScreenObserver() {
		mScreenObserver = new ScreenObserver(getActivity());
		// Only screen-on is handled, so once screenOn is true it stays true unless
		// setScreenOn(false) is called.
		mScreenObserver.requestScreenStateUpdate(new ScreenObserver.ScreenStateListener() {
			@Override
			public void onScreenOn() {
				setScreenOn(true);
			}

			@Override
			public void onScreenOff() {

			}
		});
	}

	public boolean isScreenOn() {
		return screenOn;
	}

	public void setScreenOn(boolean screenOn) {
		this.screenOn = screenOn;
	}

	protected void executeRequest(GsonRequest<?> request) {
		RequestManager.addRequest(request, BaseFragment.this);
	}

	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		getActivity().overridePendingTransition(R.anim.activity_in_right_left_anim,
				R.anim.activity_out_left_right_anim);
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
		getActivity().overridePendingTransition(R.anim.activity_in_right_left_anim,
				R.anim.activity_out_left_right_anim);
	}

	/**
	 * Closing uses its own pair of animations, separate from the pair used when starting
	 * activities.
	 */
	@Override
	protected void finish() {
		super.finish();
		getActivity().overridePendingTransition(R.anim.activity_in_left_right,
				R.anim.activity_out_right_left);
	}

	protected int getHeight() {
		return dm.heightPixels;
	}

	protected int getWidth() {
		return dm.widthPixels;
	}

	@Override
	protected abstract int getContentView();
}
