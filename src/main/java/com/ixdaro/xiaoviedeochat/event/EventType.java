/*
 * Kinds of event: tab selections, user list and user info refreshes, and a version update.
 */
package com.ixdaro.xiaoviedeochat.event;

public enum EventType {

	SELECT_CHAT,
	SELECT_MY,
	SELECT_CONTROLDEVICE,
	RUSH_USER_LIST,
	RUSH_USER_INFO,
	UPDATE_VERSION,
}
