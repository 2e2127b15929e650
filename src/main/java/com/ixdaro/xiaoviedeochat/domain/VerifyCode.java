/*
 * Read-only holder of a code request's timeout, kept as a string.
 */
package com.ixdaro.xiaoviedeochat.domain;

import java.io.Serializable;

/**
 * 获取验证码的返回：timeout 为可重新获取前的秒数
 */
public class VerifyCode implements Serializable {

	private static final long serialVersionUID = 1L;

	private String timeout;

	public String getTimeout() {
		return timeout;
	}

}
