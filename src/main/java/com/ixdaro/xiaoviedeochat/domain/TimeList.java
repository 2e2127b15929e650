/*
 * Serializable row for a call timeline that is either a parent entry or a child carrying a call
 * direction, read flag, status and diff count, all set and read through plain accessors.
 */
package com.ixdaro.xiaoviedeochat.domain;

import java.io.Serializable;

public class TimeList implements Serializable{

	private static final long serialVersionUID = 1L;
	
	/**
	 * Several constants share values: STATUS_NO_TALK and STATUS_READ are both 1, and
	 * STATUS_NO_READ and STATUS_REFUSE are both 0. A bare number therefore only has meaning
	 * together with the field it was read from.
	 */
	public static final int STATUS_NO_TALK = 1 ;
	public static final int STATUS_TALK = 2;
	public static final int STATUS_READ = 1;
	public static final int STATUS_NO_READ = 0;
	public static final int STATUS_REFUSE = 0;
	public static final int CALL_TYPE_OUT = 1; // 外呼
	public static final int CALL_TYPE_IN = 2;
	
	private boolean isParent;
	private String times;
	private String day;
	private int inOut;   // 1 为外呼  2 为来电 
	private int isRead;  // 1  为已读   0 为未读
	private int diff;
	private int status;  // 1 为未通话, 2为通话
	
	
	

	public void setDay(String day) {
		this.day = day;
	}

	public String getDay() {
		return day;
	}

	public boolean isParent() {
		return isParent;
	}

	public void setParent(boolean isParent) {
		this.isParent = isParent;
	}

	public String getTimes() {
		return times;
	}

	public void setTimes(String times) {
		this.times = times;
	}

	public int getInOut() {
		return inOut;
	}

	public void setInOut(int inOut) {
		this.inOut = inOut;
	}

	public int getIsRead() {
		return isRead;
	}

	public void setIsRead(int isRead) {
		this.isRead = isRead;
	}

	public int getDiff() {
		return diff;
	}

	public void setDiff(int diff) {
		this.diff = diff;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
	
	

}
