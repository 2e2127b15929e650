package com.ixdaro.xiaoviedeochat.av.control;

import com.tencent.av.sdk.AVContext;
import com.tencent.av.sdk.AVEndpoint;
import com.tencent.av.sdk.AVRoom;

/**
 * 房间成员的视频显示
 */
public class AVEndpointControl {

	private final QavsdkControl mControl;

	AVEndpointControl(QavsdkControl control) {
		mControl = control;
	}

	/**
	 * 显示（或关闭）成员的视频；只显示房间里有视频上行的成员
	 */
	public void onMembersShow(String identifier, int videoSrcType, boolean show) {
		AVContext context = mControl.getAVContext();
		AVRoom room = context == null ? null : context.getRoom();
		AVEndpoint endpoint = room == null ? null : room.getEndpointById(identifier);
		mControl.setRemoteHasVideo(identifier, videoSrcType,
				show && endpoint != null && endpoint.hasVideo());
	}
}
