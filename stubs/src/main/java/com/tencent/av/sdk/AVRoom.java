/*
 * Stand-in for the Tencent AV SDK's room, written from the app's calls (own code, not the
 * vendor's): the members that entered it and whether each sends video.
 */
package com.tencent.av.sdk;

import java.util.ArrayList;
import java.util.List;

public class AVRoom {

	public static final int EVENT_MEMBER_IN = 1;
	public static final int EVENT_MEMBER_OUT = 2;
	public static final int EVENT_VIDEO_ON = 3;
	public static final int EVENT_VIDEO_OFF = 4;

	public interface Delegate {
		void onEnterRoomComplete(int result);

		void onExitRoomComplete(int result);

		void onMembersChanged(int event, String[] identifiers);
	}

	private final int mRoomId;
	final Delegate mDelegate;
	private final List<AVEndpoint> mEndpoints = new ArrayList<AVEndpoint>();

	AVRoom(int roomId, Delegate delegate) {
		mRoomId = roomId;
		mDelegate = delegate;
	}

	public int getRoomId() {
		return mRoomId;
	}

	public List<AVEndpoint> getEndpointList() {
		return new ArrayList<AVEndpoint>(mEndpoints);
	}

	public AVEndpoint getEndpointById(String identifier) {
		for (AVEndpoint endpoint : mEndpoints) {
			if (endpoint.getIdentifier().equals(identifier)) {
				return endpoint;
			}
		}
		return null;
	}

	void addMember(String identifier, boolean hasVideo) {
		mEndpoints.add(new AVEndpoint(identifier, hasVideo));
		mDelegate.onMembersChanged(EVENT_MEMBER_IN, new String[] { identifier });
	}

	void setHasVideo(String identifier, boolean hasVideo) {
		AVEndpoint endpoint = getEndpointById(identifier);
		if (endpoint != null && endpoint.hasVideo() != hasVideo) {
			endpoint.mHasVideo = hasVideo;
			mDelegate.onMembersChanged(hasVideo ? EVENT_VIDEO_ON : EVENT_VIDEO_OFF,
					new String[] { identifier });
		}
	}
}
