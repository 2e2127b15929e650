/*
 * Turns a push message's JSON extra into a numeric code, a time string and a raw data string,
 * which the receiver then dispatches on.
 */
package com.ixdaro.xiaoviedeochat.jpush;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推送实体类
 */
public class JPushEntity {

	public int code;
	
	public String time;
	
	public String data;
	
	public static JPushEntity parseJSON(String responseJson) {
		
		if (TextUtils.isEmpty(responseJson)) {
			return null;
		}
		JPushEntity bean = null;
		try {
			bean = new JPushEntity();
			JSONObject json = new JSONObject(responseJson);
			// Missing keys do not fail the parse: optInt gives 0 and optString gives an empty
			// string.
			bean.code = json.optInt("code");
			bean.time = json.optString("time");
			bean.data = json.optString("data");
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return bean;
	}
	
}
