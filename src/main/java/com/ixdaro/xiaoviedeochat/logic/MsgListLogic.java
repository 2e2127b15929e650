/*
 * Posts the app's UUID as rId and the current customer id as user_id to fetch messages, and the
 * reply is parsed as BaseResponse<MsgInfo>.
 */
package com.ixdaro.xiaoviedeochat.logic;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;
import com.ixdaro.xiaoviedeochat.account.AccountInfoManager;
import com.ixdaro.xiaoviedeochat.api.GsonRequest;
import com.ixdaro.xiaoviedeochat.api.RequestManager;
import com.ixdaro.xiaoviedeochat.application.MyApplication;
import com.ixdaro.xiaoviedeochat.domain.BaseResponse;
import com.ixdaro.xiaoviedeochat.domain.MsgInfo;

import java.util.HashMap;
import java.util.Map;

public class MsgListLogic {

	/**
	 * 从服务器获取消息列表
	 */
	public static void getMsg() {

		Map<String, String> params = new HashMap<String, String>();
		// Unlike BaseLogic.request, only rId and user_id are sent, and no dev_guid is added.
		params.put("rId", MyApplication.getUUID(MyApplication.getAppContext()));

		params.put("user_id", AccountInfoManager.getInstance().getCustomerId());

		GsonRequest<BaseResponse<MsgInfo>> msgListRequest = new GsonRequest<BaseResponse<MsgInfo>>(
				Request.Method.POST, " http://app.example/rom/api/", params, new TypeToken<BaseResponse<MsgInfo>>(){}.getType(), new Response.Listener<BaseResponse<MsgInfo>>() {
					@Override
					public void onResponse(BaseResponse<MsgInfo> resp) {

						switch (resp.getCode()) {
						case 0:
							MsgInfo info = resp.getData();
							break;
						default:
							break;
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
					}
				});
		// The request is queued with the fixed string MsgListLogic as the second argument, whereas
		// LoginLogic passes its own instance.
		RequestManager.addRequest(msgListRequest, "MsgListLogic");
	}
}
