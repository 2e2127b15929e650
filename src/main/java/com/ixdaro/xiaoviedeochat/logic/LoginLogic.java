/*
 * Logs a user in against the server and, on success, stores the returned account data, sets the
 * push alias and starts the audio/video SDK context with the returned id and signature.
 * getSigByServer repeats the login with stored credentials as an automatic login that shows no
 * toasts, and AvReceiverLogic calls it for some start failures. Results reach the caller through
 * ILoginCallback.
 */
package com.ixdaro.xiaoviedeochat.logic;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.ixdaro.xiaoviedeochat.R;
import com.ixdaro.xiaoviedeochat.account.AccountInfoManager;
import com.ixdaro.xiaoviedeochat.api.GsonRequest;
import com.ixdaro.xiaoviedeochat.api.RequestManager;
import com.ixdaro.xiaoviedeochat.application.MyApplication;
import com.ixdaro.xiaoviedeochat.av.Util;
import com.ixdaro.xiaoviedeochat.domain.BaseResponse;
import com.ixdaro.xiaoviedeochat.domain.DeviceInfo;
import com.ixdaro.xiaoviedeochat.utils.CheckUtils;
import com.ixdaro.xiaoviedeochat.utils.ToastUtils;
import com.ixdaro.xiaoviedeochat.utils.Utils;

import java.util.HashMap;
import java.util.Map;

public class LoginLogic {

	public interface ILoginCallback {
		public void loginOk();
		public void loginErr();
	}
	
	/**
	 * Copies the returned fields into AccountInfoManager and stores the password exactly as passed
	 * in; the server's bind code becomes the room id.
	 */
	private void saveDeviceInfo(String account, String password, BaseResponse<DeviceInfo> response) {

		AccountInfoManager.getInstance().setAccount(account);
		AccountInfoManager.getInstance().setPassword(password);
		AccountInfoManager.getInstance().setLogo(response.getData().getLogo());
		AccountInfoManager.getInstance().setPhone(response.getData().getPhone());
		AccountInfoManager.getInstance().setCustomerId(response.getData().getCustomerId());
		AccountInfoManager.getInstance().setEmail(response.getData().getEmail());
		AccountInfoManager.getInstance().setName(response.getData().getName());
		AccountInfoManager.getInstance().setQavsd_sig(response.getData().getQavsd_sig());
		AccountInfoManager.getInstance().setRoomId(response.getData().getBindCode());

	}

	public void getSigByServer() {
		String account = AccountInfoManager.getInstance().getAccount();
		String password = AccountInfoManager.getInstance().getPassword();
		
		 // The callbacks are empty, so the only effect is the saved state and SDK start on
		 // success.
		 loginUser(true, false, new ILoginCallback(){

			@Override
			public void loginOk() {
				
			}

			@Override
			public void loginErr() {

			}}, MyApplication.getAppContext(), account,password);
	}
	
	/**
	 * 登录
	 */
	public void loginUser(final boolean isAutoLogin, final boolean showToast, 
			final ILoginCallback callback,
			final Context context,
			final String account, final String password) {
		// Only the MD5 hash of the password is sent.
		String realPasswd = Utils.getMD5(password);

		Map<String, String> params = new HashMap<String, String>();
		// An account that is neither a phone number nor an email adds no identifier, yet the
		// request still goes out.
		if (CheckUtils.isMobileNO(account)) {
			params.put("phone", account);
		} else if(CheckUtils.checkEmail(account)){
			params.put("email", account);
		}
		params.put("rId", MyApplication.getUUID(context));
		params.put("isAutoLogin", isAutoLogin?"1":"0");
		
		// Without a network the request is never queued; a toast is shown whatever showToast says,
		// and the callback gets loginErr.
		if (!Util.isNetworkAvailable(context)) {
			Toast.makeText(context, R.string.the_current_network , Toast.LENGTH_SHORT).show();
			if (callback !=null) {
				callback.loginErr();
			}
		} else {
		
			params.put("passwd", realPasswd);
			GsonRequest<BaseResponse<DeviceInfo>> loginRequest=new GsonRequest<BaseResponse<DeviceInfo>>(
					Request.Method.POST, " http://app.example/rom/api/104", params, new TypeToken<BaseResponse<DeviceInfo>>(){}.getType(),
					new Response.Listener<BaseResponse<DeviceInfo>>() {

						@Override
						public void onResponse(BaseResponse<DeviceInfo> response) {
							Log.i("", "loginUser=" + response.toString());
							// Code 0 is success; -10, -1 and 2 show their own toasts only when
							// showToast is set, and any other code fails without a toast.
							switch (response.getCode()) {
							case 0:
								saveDeviceInfo(account, password, response);
								MyApplication.setJpushAlias(false);
								// The SDK context starts only after the account data is saved,
								// using the id and signature from this response.
								MyApplication.getInstance().getQavsdkControl().startContext(response.getData().getCustomerId(),
										response.getData().getQavsd_sig());
								
								if (callback !=null) {
									callback.loginOk();
								}
								break;
							case -10:
								if (callback !=null) {
									callback.loginErr();
								}
								if (showToast) {
									ToastUtils.showShort(R.string.password_is_wrong);
								}
								break;
							case -1:
								if (callback !=null) {
									callback.loginErr();
								}
								if (showToast) {
									ToastUtils.showShort(R.string.account_no_exit);
								}
								break;
							case 2:
								if (callback !=null) {
									callback.loginErr();
								}
								if (showToast) {
									ToastUtils.showShort(R.string.cookie_no_useful);
								}
								break;
							default:
								if (callback !=null) {
									callback.loginErr();
								}
								break;
							}

						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							if (callback !=null) {
								callback.loginErr();
							}
							Toast.makeText(context, R.string.login_failure_retry , Toast.LENGTH_SHORT).show();
						}
					}) ;
			RequestManager.addRequest(loginRequest, this);
		}

	}
}
