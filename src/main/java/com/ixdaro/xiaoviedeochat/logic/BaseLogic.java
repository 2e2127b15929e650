/*
 * Shared helper for server calls. It fills in device, request and customer ids when the caller has
 * not set them, then queues a Volley request whose reply Gson parses as BaseResponse<T>.
 */
package com.ixdaro.xiaoviedeochat.logic;

import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.google.gson.reflect.TypeToken;
import com.ixdaro.xiaoviedeochat.account.AccountInfoManager;
import com.ixdaro.xiaoviedeochat.api.GsonRequest;
import com.ixdaro.xiaoviedeochat.api.RequestManager;
import com.ixdaro.xiaoviedeochat.application.MyApplication;
import com.ixdaro.xiaoviedeochat.domain.BaseResponse;

import java.util.Map;

public abstract class  BaseLogic {

	protected static <T> void request(Map<String, String> params, boolean isGet, String uri,
			Response.Listener<BaseResponse<T>> responseListener,
			Response.ErrorListener errorListener) {

		// params must be non-null and mutable because defaults are written into it; values the
		// caller already set are kept.
		if (!params.containsKey("dev_guid")) {
			params.put("dev_guid", AccountInfoManager.getInstance().getCurrentDeviceGuid());
		}
		if (!params.containsKey("rId")) {
			params.put("rId", MyApplication.getUUID(MyApplication.getAppContext()));
		}
		if (!params.containsKey("customerId")) {
			params.put("customerId", AccountInfoManager.getInstance().getCustomerId());
		}
		Log.e("baselogic.request", "uri>>>" + uri);

		// The method is GET when isGet is true and POST otherwise, and the same params map goes to
		// the request.
		GsonRequest<BaseResponse<T>> request = new GsonRequest<BaseResponse<T>>(
				(isGet ? Request.Method.GET : Request.Method.POST), uri, params,
				new TypeToken<BaseResponse<T>>() {
				}.getType(), responseListener, errorListener);
		RequestManager.addRequest(request, uri);
	}
	
	public interface ICallback<T> {
		public void ok(T t);
		public void error();
	}
}
