/*
 * Event carrying one message string, fixed in the constructor, with no setter.
 */
package com.ixdaro.xiaoviedeochat.event;

public class RegistFinishEvent {

	private String mMsg;
	
	public RegistFinishEvent(String msg){
		mMsg = msg;
	}
	
	public String getMsg(){
		return mMsg;
	}
}
