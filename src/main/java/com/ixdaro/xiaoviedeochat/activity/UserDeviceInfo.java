/*
 * Holds the device list of one user as returned in the data field of the response, and exposes it
 * through getList.
 */
package com.ixdaro.xiaoviedeochat.activity;

import com.ixdaro.xiaoviedeochat.domain.DeviceInfo;

import java.io.Serializable;
import java.util.List;

/**
 * 某用户的设备列表（接口 116 的 data）
 */
public class UserDeviceInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Stays null until the object is filled, for example by deserialization.
	 */
	private List<DeviceInfo> list;

	public List<DeviceInfo> getList() {
		return list;
	}

}
