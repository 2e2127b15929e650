/*
 * Shows a searched user passed in the "search_user_info" extra and lets the viewer either bind
 * that user to the current device or browse that user's devices. initView fills in the name, an
 * email or phone line, and a blurred header made from the user's logo. onClick posts a bind
 * request, opens AddDeviceListActivity with the user's id, or closes the screen. The bind result
 * is reported only through toasts, and the screen stays open whatever the outcome.
 */
package com.ixdaro.xiaoviedeochat.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalvovel.uilib.view.annotation.ViewInject;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.ixdaro.xiaoviedeochat.R;
import com.ixdaro.xiaoviedeochat.account.AccountInfoManager;
import com.ixdaro.xiaoviedeochat.api.GsonRequest;
import com.ixdaro.xiaoviedeochat.base.SimpleBaseActivity;
import com.ixdaro.xiaoviedeochat.domain.BaseResponse;
import com.ixdaro.xiaoviedeochat.domain.DeviceInfo;
import com.ixdaro.xiaoviedeochat.domain.SimpleUserInfo;
import com.ixdaro.xiaoviedeochat.utils.CheckUtils;
import com.ixdaro.xiaoviedeochat.utils.DisplayImageOptionsUtil;
import com.ixdaro.xiaoviedeochat.utils.FastBlur;
import com.ixdaro.xiaoviedeochat.utils.ToastUtils;
import com.ixdaro.xiaoviedeochat.view.CircleImageView;

import java.util.HashMap;
import java.util.Map;

public class BindUserAndDeviceActivity extends SimpleBaseActivity implements
		View.OnClickListener {

	@ViewInject(R.id.tv_device_info_name)
	TextView tv_device_info_name;
	@ViewInject(R.id.iv_device_detail_logo)
	ImageView iv_device_detail_logo;// 背景
	@ViewInject(R.id.tv_device_info_guid)
	TextView tv_device_info_guid;
	@ViewInject(R.id.tv_bind_user)
	TextView tv_bind_user;
	@ViewInject(R.id.tv_bind_user_xiaoxi)
	TextView tv_bind_user_xiaoxi;
	@ViewInject(R.id.iv_back)
	ImageView iv_back;
	@ViewInject(R.id.circle_logo)
	CircleImageView circle_logo;
	/**
	 * Set in initView from the intent. initView and onClick dereference it without a null check,
	 * so the extra must be present when this activity starts.
	 */
	private SimpleUserInfo simpleUserInfo;

	@Override
	public int getContentViewResId() {
		return R.layout.activity_bind_user_and_device;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initOnClickListener();
		initView();

	}

	/**
	 * 注册点击事件
	 */
	private void initOnClickListener() {
		iv_back.setOnClickListener(this);
		tv_bind_user.setOnClickListener(this);
		tv_bind_user_xiaoxi.setOnClickListener(this);
	}

	/**
	 * 初始化视图数据
	 */
	private void initView() {
		simpleUserInfo = (SimpleUserInfo) getIntent().getSerializableExtra(
				"search_user_info");
		// Concatenating with "" turns a null name into the text "null" instead of throwing.
		tv_device_info_name.setText(""+simpleUserInfo.getName());
		// The second line shows the email when checkEmail accepts it and the phone otherwise. For
		// example, an empty or malformed email falls back to the phone.
		if (CheckUtils.checkEmail(simpleUserInfo.getEmail())) {
			tv_device_info_guid.setText(""+simpleUserInfo.getEmail());
		}else {
			tv_device_info_guid.setText(""+simpleUserInfo.getPhone());
		}
		// An empty logo means no picture, so the bundled drawable is blurred for the header and
		// circle_logo keeps its layout image. getLogo() must not return null here.
		if (simpleUserInfo.getLogo().equals("")) {
			// 这是就设置默认图片模糊话
			iv_device_detail_logo
					.setImageBitmap(FastBlur
							.getGoSiMoHU(
									this,
									BitmapFactory.decodeResource(
											getResources(), R.drawable.logo)));
		} else {
			// 这是就从网络上获得图片模糊话
			ImageLoader.getInstance().loadImage(simpleUserInfo.getLogo(),
					new SimpleImageLoadingListener() {
						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							super.onLoadingComplete(imageUri, view, loadedImage);
							iv_device_detail_logo.setImageBitmap(FastBlur.getGoSiMoHU(
									BindUserAndDeviceActivity.this, loadedImage));
						}
					});
			ImageLoader.getInstance().displayImage(simpleUserInfo.getLogo(), circle_logo,
					DisplayImageOptionsUtil.radiu_180_options);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.tv_bind_user:
			binduser(simpleUserInfo.getUser_id());
			break;
		case R.id.tv_bind_user_xiaoxi:
			Intent intent = new Intent(v.getContext(),
					AddDeviceListActivity.class);
			// The id travels as the "userId" extra, which AddDeviceListActivity sends as its uid
			// parameter.
			intent.putExtra("userId", simpleUserInfo.getUser_id());
			startActivity(intent);
			break;
		}
	}

	/**
	 * Binds user_id to the current device. dev_guid is the current device guid, ass_id is the
	 * user, and ca_type is always "0".
	 */
	private void binduser(String user_id) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("dev_guid", AccountInfoManager.getInstance()
				.getCurrentDeviceGuid());
		params.put("ass_id", user_id);
		params.put("ca_type", "0");
		GsonRequest<BaseResponse<DeviceInfo>> request = new GsonRequest<BaseResponse<DeviceInfo>>(
				Request.Method.POST, " http://app.example/rom/api/111", params,
				new TypeToken<BaseResponse<DeviceInfo>>() {
				}.getType(),
				new Response.Listener<BaseResponse<DeviceInfo>>() {

					@Override
					public void onResponse(BaseResponse<DeviceInfo> response) {
						// Known codes map to toasts: 0 for success, 4 for already bound, and -13
						// and -17 each for a guid-related message. Any other code shows nothing.
						switch (response.getCode()) {
						case 0:
							ToastUtils.showShort(R.string.bind_sucess);
							break;
						case -13:
							ToastUtils.showShort(R.string.device_guid_is_empty);
							break;
						case -17:
							ToastUtils.showShort(R.string.device_guid_no_exit);
							break;
						case 4:
							ToastUtils.showShort(R.string.device_binded);
							break;
						default:
							break;
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// The toast uses the base context and shows the same message for every
						// Volley error, timeouts included.
						Toast.makeText(getBaseContext(), R.string.connet_server_faild,
								Toast.LENGTH_SHORT).show();
					}
				});
		executeRequest(request);
	}
}
