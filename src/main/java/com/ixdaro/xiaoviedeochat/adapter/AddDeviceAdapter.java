/*
 * Fills each row with a device's name and logo and gives it an add button; tapping the button
 * posts a bind request that pairs the account's current device with the row's device. The request
 * parameters come from AccountInfoManager and the tapped row's item. The reply is parsed into
 * BaseResponse<DeviceInfo>, and its code picks a toast message. Each request goes through
 * executeRequest, which queues it on RequestManager with this adapter as the second argument.
 */
package com.ixdaro.xiaoviedeochat.adapter;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.ixdaro.xiaoviedeochat.R;
import com.ixdaro.xiaoviedeochat.account.AccountInfoManager;
import com.ixdaro.xiaoviedeochat.api.GsonRequest;
import com.ixdaro.xiaoviedeochat.api.RequestManager;
import com.ixdaro.xiaoviedeochat.domain.BaseResponse;
import com.ixdaro.xiaoviedeochat.domain.DeviceInfo;
import com.ixdaro.xiaoviedeochat.utils.DisplayImageOptionsUtil;
import com.ixdaro.xiaoviedeochat.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

public class AddDeviceAdapter extends SimpleBaseAdapter<DeviceInfo> {

	public AddDeviceAdapter(Context context) {
		super(context);
	}

	@Override
	public int getItemResource(int viewType) {
		return R.layout.list_item_add_device;
	}

	@Override
	public View getItemView(final int position, View convertView, ViewHolder holder) {
		TextView tv_device_name = (TextView) holder.getView(R.id.tv_device_name);
		// Concatenating with an empty string turns the value into text, so a null name shows as
		// "null" rather than failing.
		tv_device_name.setText(getData().get(position).getName() + "");
		
		ImageView iv_device_logo = (ImageView) holder.getView(R.id.iv_device_logo);
		ImageLoader.getInstance().displayImage(getData().get(position).getLogo(), 
				iv_device_logo, DisplayImageOptionsUtil.radiu_20_options);
		
		ImageView iv_add_device = (ImageView) holder.getView(R.id.iv_add_device);
		iv_add_device.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View v) {

				// The body sends the current device's guid as dev_guid and the tapped row's
				// dev_guid as ass_id, with ca_type fixed at "1". The row is read when the tap
				// happens, through the captured position.
				Map<String, String> params = new HashMap<String, String>();
				params.put("dev_guid", AccountInfoManager.getInstance()
						.getCurrentDeviceGuid());
				params.put("ass_id", getData().get(position).getDev_guid() + "");
				params.put("ca_type", "1");
				
				GsonRequest<BaseResponse<DeviceInfo>> request = new GsonRequest<BaseResponse<DeviceInfo>>(
						Method.POST, " http://api.example/rom/api/111", params,
						new TypeToken<BaseResponse<DeviceInfo>>() {
						}.getType(),
						new Response.Listener<BaseResponse<DeviceInfo>>() {

							@Override
							public void onResponse(
									BaseResponse<DeviceInfo> response) {
								final int code = response.getCode();
								// Only four reply codes show a message: 0 shows bind_sucess, 4
								// device_binded, -13 device_guid_is_empty and -17
								// device_guid_no_exit. Any other code ends without feedback.
								switch (code) {
								case 0:
									ToastUtils.showShort(R.string.bind_sucess);
									break;
								case 4:
									ToastUtils.showShort(R.string.device_binded);
									break;
								case -13:
									ToastUtils.showShort(R.string.device_guid_is_empty);
									break;
								case -17:
									ToastUtils.showShort(R.string.device_guid_no_exit);
									break;
								default:
									break;
								}
							}
						}, new Response.ErrorListener() {

							@Override
							public void onErrorResponse(VolleyError error) {
								// A Volley failure shows the connection-failed text, using the
								// tapped view's context because this adapter keeps no context
								// field of its own.
								Toast.makeText(v.getContext(),
										R.string.connet_server_faild,
										Toast.LENGTH_SHORT).show();
							}
						});

				executeRequest(request);
			}
		});
		return convertView;
	}
	
	/**
	 * Every bind request built by a row's click passes through here before it reaches
	 * RequestManager.
	 */
	protected void executeRequest(GsonRequest<BaseResponse<DeviceInfo>> request) {
		RequestManager.addRequest(request, this);
	}
}
