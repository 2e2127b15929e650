/*
 * Wrapper holding the list of SimpleUserInfo entries that a user search returns.
 */
package com.ixdaro.xiaoviedeochat.domain;

import java.util.List;

public class UserSearchData {

	private List<SimpleUserInfo> list;

	public List<SimpleUserInfo> getList() {
		return list;
	}

	public void setList(List<SimpleUserInfo> list) {
		this.list = list;
	}
	
	
}
