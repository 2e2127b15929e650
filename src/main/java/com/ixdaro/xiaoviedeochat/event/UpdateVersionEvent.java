package com.ixdaro.xiaoviedeochat.event;

import com.ixdaro.xiaoviedeochat.domain.VersionInfo;

/**
 * Returns the VersionInfo exactly as passed in, including null.
 */
public class UpdateVersionEvent {

	private VersionInfo mMsg;
	
	public UpdateVersionEvent(VersionInfo msg){
		mMsg = msg;
	}
	
	public VersionInfo getVersionInfo(){
		return mMsg;
	}
}
