/*
 * Stand-in for the Tencent AV SDK's room, written from the app's calls (own code, not the
 * vendor's): the members that entered it and whether each sends video. One room per room id is
 * shared by every context in this process that entered it, and each of them hears the others come,
 * go and turn their video on or off.
 */
package com.tencent.av.sdk;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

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

	private static final Map<Integer, AVRoom> sRooms = new HashMap<Integer, AVRoom>();

	private final int mRoomId;
	private final List<AVEndpoint> mEndpoints = new ArrayList<AVEndpoint>();
	/** the delegate of each member's context, by identifier */
	private final Map<String, Delegate> mDelegates = new LinkedHashMap<String, Delegate>();

	private AVRoom(int roomId) {
		mRoomId = roomId;
	}

	/** The room with this id, made when the first member comes. */
	static synchronized AVRoom get(int roomId) {
		AVRoom room = sRooms.get(roomId);
		if (room == null) {
			room = new AVRoom(roomId);
			sRooms.put(roomId, room);
		}
		return room;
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

	/** The newcomer also hears of the video that the members already in the room send. */
	void addMember(String identifier, boolean hasVideo, Delegate delegate) {
		for (AVEndpoint endpoint : mEndpoints) {
			if (endpoint.hasVideo()) {
				delegate.onMembersChanged(EVENT_VIDEO_ON, new String[] { endpoint.getIdentifier() });
			}
		}
		mEndpoints.add(new AVEndpoint(identifier, hasVideo));
		mDelegates.put(identifier, delegate);
		tellAll(EVENT_MEMBER_IN, identifier);
		if (hasVideo) {
			tellAll(EVENT_VIDEO_ON, identifier);
		}
	}

	void removeMember(String identifier) {
		if (!mDelegates.containsKey(identifier)) {
			return;
		}
		mEndpoints.remove(getEndpointById(identifier));
		mDelegates.remove(identifier);
		synchronized (AVRoom.class) {
			if (mDelegates.isEmpty()) {
				sRooms.remove(mRoomId);
			}
		}
		tellAll(EVENT_MEMBER_OUT, identifier);
	}

	void setHasVideo(String identifier, boolean hasVideo) {
		AVEndpoint endpoint = getEndpointById(identifier);
		if (endpoint != null && endpoint.hasVideo() != hasVideo) {
			endpoint.mHasVideo = hasVideo;
			tellAll(hasVideo ? EVENT_VIDEO_ON : EVENT_VIDEO_OFF, identifier);
		}
	}

	private void tellAll(int event, String identifier) {
		for (Delegate delegate : new ArrayList<Delegate>(mDelegates.values())) {
			delegate.onMembersChanged(event, new String[] { identifier });
		}
	}
}
