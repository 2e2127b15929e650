/*
 * Lists the devices of another user, whose id arrives as the "userId" intent extra, under a
 * blurred header built from the current device's logo. onCreate sets up the adapter and list
 * first, then the back button, then the header images, and only then sends the request, so the
 * adapter exists before any response can fill it. On the GET response, code 0 hands the returned
 * list to the adapter. Code 2 sends the user back to login and clears the account. Transport
 * errors only show a toast.
 */
package com.ixdaro.xiaoviedeochat.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalvovel.uilib.view.annotation.ViewInject;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.ixdaro.xiaoviedeochat.R;
import com.ixdaro.xiaoviedeochat.account.AccountInfoManager;
import com.ixdaro.xiaoviedeochat.adapter.AddDeviceAdapter;
import com.ixdaro.xiaoviedeochat.api.GsonRequest;
import com.ixdaro.xiaoviedeochat.base.SimpleBaseActivity;
import com.ixdaro.xiaoviedeochat.domain.BaseResponse;
import com.ixdaro.xiaoviedeochat.domain.SimpleUserInfo;
import com.ixdaro.xiaoviedeochat.utils.DisplayImageOptionsUtil;
import com.ixdaro.xiaoviedeochat.utils.FastBlur;
import com.ixdaro.xiaoviedeochat.utils.ToastUtils;
import com.ixdaro.xiaoviedeochat.view.CircleImageView;

import java.util.HashMap;
import java.util.Map;

public class AddDeviceListActivity extends SimpleBaseActivity implements
		View.OnClickListener {

	/**
	 * Created in initView before the request is sent; successGetData is the only place that fills
	 * it.
	 */
	private AddDeviceAdapter adapter;
	@ViewInject(R.id.iv_device_detail_logo)
	ImageView iv_device_detail_logo;// 背景
	@ViewInject(R.id.circle_logo)
	CircleImageView circle_logo;
	@ViewInject(R.id.iv_back)
	ImageView iv_back;// 返回
	@ViewInject(R.id.ll_user_device)
	ListView ll_user_device;// listview
	private SimpleUserInfo simpleUserInfo;

	@Override
	public int getContentViewResId() {
		return R.layout.activity_add_device_list;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		initOnclickListener();
		initData();
		getdata();
	}

	/**
	 * 注册点击事件
	 */
	private void initOnclickListener() {
		iv_back.setOnClickListener(this);
	}

	/**
	 * 初始化视图
	 */
	private void initView() {
		adapter = new AddDeviceAdapter(getApplicationContext());
		ll_user_device.setAdapter(adapter);
	}

	private void getdata() {
		Map<String, String> params = new HashMap<String, String>();
		// The uid comes from the "userId" extra; if the caller left it out, the map holds null for
		// this key.
		params.put("uid", getIntent().getStringExtra("userId"));
		// requestTime carries the current epoch milliseconds, so each call sends a different
		// value.
		params.put("requestTime", String.valueOf(System.currentTimeMillis()));
		GsonRequest<BaseResponse<UserDeviceInfo>> request = new GsonRequest<BaseResponse<UserDeviceInfo>>(
				Request.Method.GET, " http://app.example/rom/api/116", params,
				new TypeToken<BaseResponse<UserDeviceInfo>>() {
				}.getType(),
				new Response.Listener<BaseResponse<UserDeviceInfo>>() {
					@Override
					public void onResponse(BaseResponse<UserDeviceInfo> response) {
						switch (response.getCode()) {
						case 0:
							successGetData(response);
							break;
						// Code 2 is handled as an ended session. Login is started first, then the
						// account manager is cleared and MyActivityManager.finishAllActivity()
						// runs, and finish() closes this screen as well.
						case 2:
							startActivity(new Intent(getApplicationContext(),
									LoginActivity.class));
							AccountInfoManager.getInstance().clearAll();
							MyActivityManager.getInstance()
									.finishAllActivity();
							finish();
							break;
						// Any other code is ignored without a message, so the list stays as it
						// was.
						default:
							break;
						}
					}

				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						ToastUtils.showShort(R.string.Connection_failure);
					}
				});
		executeRequest(request);
	}

	/**
	 * With code 0, getData() and its list are dereferenced without a null check.
	 * notifyDataSetChanged makes the ListView redraw with the new rows.
	 */
	protected void successGetData(BaseResponse<UserDeviceInfo> response) {
		adapter.addAllData(response.getData().getList());
		adapter.notifyDataSetChanged();
	}

	/**
	 * 初始化数据
	 */
	private void initData() {

		simpleUserInfo = (SimpleUserInfo) getIntent().getSerializableExtra(
				"search_user_info");
		/**
		 * 设备logo
		 */
		if (AccountInfoManager.getInstance().getCurrentDeviceLogo()
				.equals("")) {
			// 这是就设置默认图片模糊话
			iv_device_detail_logo
					.setImageBitmap(FastBlur
							.getGoSiMoHU(
									this,
									BitmapFactory.decodeResource(
											getResources(), R.drawable.logo)));
		} else {
			// 这是就从网络上获得图片模糊话
			ImageLoader.getInstance().loadImage(
					AccountInfoManager.getInstance().getCurrentDeviceLogo(),
					new SimpleImageLoadingListener() {
						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							super.onLoadingComplete(imageUri, view, loadedImage);
							iv_device_detail_logo.setImageBitmap(FastBlur
									.getGoSiMoHU(AddDeviceListActivity.this,
											loadedImage));
						}
					});
			ImageLoader.getInstance().displayImage(
					AccountInfoManager.getInstance().getCurrentDeviceLogo(),
					circle_logo, DisplayImageOptionsUtil.radiu_180_options);
		}
	}

	/**
	 * 点击返回
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			// Back only finishes this screen; nothing is returned to the caller.
			finish();
			break;
		}
	}

}
