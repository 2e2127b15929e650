/*
 * Serializable data holder for one message about a device, recording who acted on it and when,
 * whether it was accepted and whether it was read. Every field is a plain private value read and
 * written through its getter and setter, with no checks or conversions.
 */
package com.ixdaro.xiaoviedeochat.domain;

import java.io.Serializable;

public class MsgInfo implements Serializable{

	private static final long serialVersionUID = 1L;
	/**
	 * Codes named for the accept state: agree 1, refuse 0, no action -1. These fields are static
	 * but not final, so any code can reassign them and change the value every reader sees.
	 */
	public static int ACTION_ACCPET_AGREE = 1;
	public static int ACTION_ACCPET_REFUSE = 0;
	public static int ACTION_ACCPET_NO_ACTION = -1;
	/**
	 * These read-state codes are ints, while isRead below is held as a String, so comparing the
	 * two needs a conversion.
	 */
	public static int ACTION_IS_READ = 1;
	public static int ACTON_IS_NO_READ = 0;
	
	
	private String devId;
	private String avatorUrl;
	private String msgId;
	private String code;
	private String execUserId;
	private String execNickname;
	private String execTime;
	private String devNickname;
	/**
	 * Held as a primitive int, so an instance that never had it set reports 0, which equals
	 * ACTION_ACCPET_REFUSE rather than ACTION_ACCPET_NO_ACTION.
	 */
	private int isAccpet;
	private String dev_guid;
	private String _id;
	private String isRead;
	private String crId;
	public String getCrId() {
		return crId;
	}
	public void setCrId(String crId) {
		this.crId = crId;
	}
	public String get_id() {
		return _id;
	}
	public void set_id(String _id) {
		this._id = _id;
	}
	public String getDev_guid() {
		return dev_guid;
	}
	public void setDev_guid(String dev_guid) {
		this.dev_guid = dev_guid;
	}
	public String getMsgId() {
		return msgId;
	}
	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}
	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public String getExecUserId() {
		return execUserId;
	}
	public void setExecUserId(String execUserId) {
		this.execUserId = execUserId;
	}
	public String getExecNickname() {
		return execNickname;
	}
	public void setExecNickname(String execNickname) {
		this.execNickname = execNickname;
	}
	public String getAvatorUrl() {
		return avatorUrl;
	}
	public void setAvatorUrl(String avatorUrl) {
		this.avatorUrl = avatorUrl;
	}
	public String getExecTime() {
		return execTime;
	}
	public void setExecTime(String execTime) {
		this.execTime = execTime;
	}
	public String getDevId() {
		return devId;
	}
	public void setDevId(String devId) {
		this.devId = devId;
	}
	public String getDevNickname() {
		return devNickname;
	}
	public void setDevNickname(String devNickname) {
		this.devNickname = devNickname;
	}
	public int getIsAccpet() {
		return isAccpet;
	}
	public void setIsAccpet(int isAccpet) {
		this.isAccpet = isAccpet;
	}
	public String getIsRead() {
		return isRead;
	}
	public void setIsRead(String isRead) {
		this.isRead = isRead;
	}
	
	

}
