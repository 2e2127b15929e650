/*
 * Event that carries one VersionInfo, set in the constructor and only readable afterward. The
 * reference is stored as given, not copied.
 */
package com.ixdaro.xiaoviedeochat.event;

import com.ixdaro.xiaoviedeochat.domain.VersionInfo;

public class UpdateVersionEvent {

	private VersionInfo mVersionInfo;
	
	public UpdateVersionEvent(VersionInfo versionInfo){
		mVersionInfo = versionInfo;
	}
	
	public VersionInfo getVersionInfo(){
		return mVersionInfo;
	}
}
