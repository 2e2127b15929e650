package com.ixdaro.xiaoviedeochat.domain;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.Serializable;

public class MsgCountEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private static final String MSG_COUTN_FILE_NAME = "MSG_COUTN_FILE_NAME";
	private static final String MSG_COUNT = "MSG_COUNT";
	private static final String CALL_COUNT = "CALL_COUNT";

	private int messageCount;
	private int callCount;

	private int count;

	public static void saveEntity(Context context, MsgCountEntity entity) {
		if (context != null && entity != null) {
			SharedPreferences sp = context.getSharedPreferences(
					MSG_COUTN_FILE_NAME, Context.MODE_PRIVATE);

			SharedPreferences.Editor e = sp.edit();
			e.putInt(MSG_COUNT, entity.getMessageCount());
			e.putInt(CALL_COUNT, entity.getCallCount());

			e.commit();
		}
	}

	public static MsgCountEntity getEntity(Context context) {
		MsgCountEntity entity = new MsgCountEntity();
		if (context != null) {
			SharedPreferences sp = context.getSharedPreferences(
					MSG_COUTN_FILE_NAME, Context.MODE_PRIVATE);
			int messageCount = sp.getInt(MSG_COUNT, 0);
			entity.setMessageCount(messageCount);

			int callCount = sp.getInt(CALL_COUNT, 0);
			entity.setCallCount(callCount);

			entity.setCount(messageCount + callCount);
		}

		return entity;
	}

	public int getMessageCount() {
		return messageCount;
	}

	public void setMessageCount(int messageCount) {
		this.messageCount = messageCount;
	}

	public int getCallCount() {
		return callCount;
	}

	public void setCallCount(int callCount) {
		this.callCount = callCount;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	
}
