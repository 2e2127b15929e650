/*
 * Serializable data holder for one habit sent to a device: id, name, logo address, an action code,
 * a duration in milliseconds and a message. Only duration and message have setters.
 */
package com.ixdaro.xiaoviedeochat.domain;

import java.io.Serializable;

/**
 * 习惯（发送给设备的约定）
 */
public class AgreementInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private int id;
	private String name;
	private String logoUrl;
	private int action; // 0 为解锁
	private long duration; // 时长，毫秒
	private String msg;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getLogoUrl() {
		return logoUrl;
	}

	public int getAction() {
		return action;
	}

	public long getDuration() {
		return duration;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

}
