/*
 * Event carrying one message string, fixed at construction, with no setter.
 */
package com.ixdaro.xiaoviedeochat.event;

public class RushDeviceUserEvent {

	private String mMsg;
	
	public RushDeviceUserEvent(String msg){
		mMsg = msg;
	}
	
	public String getMsg(){
		return mMsg;
	}
}
