/*
 * A plain serializable record for one call member, with public fields that Gson can fill from push
 * JSON.
 */
package com.ixdaro.xiaoviedeochat.av;

import java.io.Serializable;

/**
 * 通话成员：房间成员、来电方或被邀请人（也由 Gson 从推送 JSON 解析）
 */
public class MemberInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	public String identifier;
	public String nickName;
	public String avatorUrl;
	public String roomId;
	public String crId;
	public String _id;
	/** 对方状态，2/3/4 表示忙 */
	public int state;
	/** 是否有视频上行 */
	public boolean isVideoIn;

	public MemberInfo() {
	}
}
