package com.ixdaro.xiaoviedeochat.api;

import java.util.HashMap;
import java.util.Map;

/**
 * 请求的公共 HTTP 头（会话 Cookie 由 GsonRequest.getHeaders 另加）
 */
public class HeadersUtil {

	public static Map<String, String> getHeaders() {
		return new HashMap<String, String>();
	}
}
