/*
 * Stand-in for the Tencent AV SDK's room member, written from the app's calls (own code, not the
 * vendor's).
 */
package com.tencent.av.sdk;

public class AVEndpoint {

	private final String mIdentifier;
	boolean mHasVideo;

	AVEndpoint(String identifier, boolean hasVideo) {
		mIdentifier = identifier;
		mHasVideo = hasVideo;
	}

	public String getIdentifier() {
		return mIdentifier;
	}

	public boolean hasVideo() {
		return mHasVideo;
	}
}
