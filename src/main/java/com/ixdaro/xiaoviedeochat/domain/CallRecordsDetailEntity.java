/*
 * Serializable holder for one day's calls with one person: the date string and its list of
 * TimeList entries, both read-only.
 */
package com.ixdaro.xiaoviedeochat.domain;

import java.io.Serializable;
import java.util.List;

/**
 * 与某人的通话记录详情：某一天（cDate）的通话列表
 */
public class CallRecordsDetailEntity implements Serializable {

	private static final long serialVersionUID = 1L;

	private String cDate;
	private List<TimeList> timeList;

	public String getcDate() {
		return cDate;
	}

	public List<TimeList> getTimeList() {
		return timeList;
	}

}
