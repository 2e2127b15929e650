/*
 * Connects the logged-in account to the QAV SDK and sends invitation notices. initQavSDK starts
 * the SDK context held by MyApplication with the customer id and the stored signature, and it does
 * nothing while that signature is empty. invited posts the nickname, avatar URL, houseNo, chatName
 * and joinUserId through BaseLogic.request. The reply is only logged and errors are ignored.
 */
package com.ixdaro.xiaoviedeochat.logic;

import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ixdaro.xiaoviedeochat.account.AccountInfoManager;
import com.ixdaro.xiaoviedeochat.application.MyApplication;
import com.ixdaro.xiaoviedeochat.domain.BaseResponse;

import java.util.HashMap;
import java.util.Map;

public class QavSdkLogic extends BaseLogic {

	/**
	 *	开启 qav sdk
	 */
	public static void initQavSDK() {
		String chatname = AccountInfoManager.getInstance().getCustomerId();
		String sig = AccountInfoManager.getInstance().getQavsd_sig();
		if (!TextUtils.isEmpty(sig))
			MyApplication.getInstance().getQavsdkControl()
					.startContext(chatname, sig);
	}

	/**
	 * 用户被邀请者发送的通知
	 */
	public static void invited(String nickName, String avatorUrl, String houseNo,
			String joinUserId, String chatName) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("nickName", nickName);
		params.put("avatorUrl", avatorUrl);
		params.put("houseNo", houseNo);
		params.put("chatName", chatName);
		params.put("joinUserId", joinUserId);

		request(params, false, " http://app.example/rom/api/Chatroom.invite.php",
				new Response.Listener<BaseResponse<String>>() {
					@Override
					public void onResponse(BaseResponse<String> result) {
						// The reply is written to the error log with an empty tag and not
						// otherwise used.
						Log.e("", "--->>>" + result);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError volleyError) {
					}
				});
	}

}
