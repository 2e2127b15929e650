/*
 * Envelope for list replies, like BaseResponse but with data as a List of T; message is read only
 * by toString, which prints code, message and data.
 */
package com.ixdaro.xiaoviedeochat.domain;

import java.io.Serializable;
import java.util.List;

/**
 * 列表数据的返回：{"code":int,"message":String,"data":[T...]}
 */
public class ListResponse<T> implements Serializable {

	private static final long serialVersionUID = 1L;

	private int code;
	private String message;
	private List<T> data;

	public int getCode() {
		return code;
	}

	public List<T> getData() {
		return data;
	}

	@Override
	public String toString() {
		return "ListResponse [code=" + code + ", message=" + message
				+ ", data=" + data + "]";
	}

}
