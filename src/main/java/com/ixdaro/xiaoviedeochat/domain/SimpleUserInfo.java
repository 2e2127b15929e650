/*
 * Read-only serializable holder for a user found by search, with id, name, email, phone and logo
 * as strings and no setters.
 */
package com.ixdaro.xiaoviedeochat.domain;

import java.io.Serializable;

/**
 * 搜索到的用户
 */
public class SimpleUserInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String user_id;
	private String name;
	private String email;
	private String phone;
	private String logo;

	public String getUser_id() {
		return user_id;
	}

	public String getName() {
		return name;
	}

	public String getEmail() {
		return email;
	}

	public String getPhone() {
		return phone;
	}

	public String getLogo() {
		return logo;
	}

}
