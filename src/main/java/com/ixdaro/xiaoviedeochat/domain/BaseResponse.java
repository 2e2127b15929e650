/*
 * Generic envelope read from server replies, holding a status code, a message and a payload of
 * type T; toString prints all three.
 */
package com.ixdaro.xiaoviedeochat.domain;

import java.io.Serializable;

/**
 * 服务器接口的统一返回：{"code":int,"message":String,"data":T}
 */
public class BaseResponse<T> implements Serializable {

	private static final long serialVersionUID = 1L;

	private int code;
	private String message;
	private T data;

	public int getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	public T getData() {
		return data;
	}

	@Override
	public String toString() {
		return "BaseResponse [code=" + code + ", message=" + message
				+ ", data=" + data + "]";
	}

}
