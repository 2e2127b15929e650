/*
 * Member video display hook that QavsdkControl hands out; calls to it do nothing.
 */
package com.ixdaro.xiaoviedeochat.av.control;

/**
 * 房间成员的视频显示（SDK 替身没有渲染器，什么也不显示）
 */
public class AVEndpointControl {

	public void onMembersShow(String identifier, int videoSrcType, boolean show) {
	}
}
