/*
 * Owns the app's single Volley request queue. Requests are tagged so they can be cancelled
 * together. Every response goes through SessionHurlStack, which copies the session cookie's value
 * into AccountInfoManager.
 */
package com.ixdaro.xiaoviedeochat.api;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.ixdaro.xiaoviedeochat.account.AccountInfoManager;
import com.ixdaro.xiaoviedeochat.application.Constant;

import org.apache.http.Header;
import org.apache.http.HttpResponse;

import java.io.IOException;
import java.util.Map;

/**
 * Volley 请求队列；响应中的 PHPSESSID 会话 Cookie 在这里保存
 */
public class RequestManager {

	/**
	 * Null until init, so addRequest or cancelAll called before init throws NullPointerException.
	 */
	private static RequestQueue mRequestQueue;

	public static void init(Context context) {
		// Using this stack for the queue means every response Volley gets passes through the
		// cookie check below.
		mRequestQueue = Volley.newRequestQueue(context, new SessionHurlStack());
	}

	public static void addRequest(Request<?> request, Object tag) {
		if (tag != null) {
			request.setTag(tag);
		}
		mRequestQueue.add(request);
	}

	public static void cancelAll(Object tag) {
		mRequestQueue.cancelAll(tag);
	}

	/**
	 * 收到 Set-Cookie: PHPSESSID=... 时保存会话，之后的请求由 MyApplication.addSessionCookie 带上
	 */
	private static class SessionHurlStack extends HurlStack {
		@Override
		public HttpResponse performRequest(Request<?> request, Map<String, String> additionalHeaders)
				throws IOException, AuthFailureError {
			HttpResponse response = super.performRequest(request, additionalHeaders);
			for (Header header : response.getHeaders(Constant.SET_COOKIE_KEY)) {
				// Only the name=value part before the first ';' is kept, and it is split at the
				// first '=', so "name=abc; path=/" gives ["name", "abc"].
				String[] pair = header.getValue().split(";")[0].split("=", 2);
				if (pair.length == 2 && Constant.SESSION_COOKIE.equals(pair[0].trim())) {
					// A later matching header in the same response replaces a value saved from an
					// earlier one.
					AccountInfoManager.getInstance().setCookie(pair[1].trim());
				}
			}
			// The response is returned unchanged. The cookie check only reads it.
			return response;
		}
	}
}
