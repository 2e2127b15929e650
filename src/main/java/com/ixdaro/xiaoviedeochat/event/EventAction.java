/*
 * Event posted on EventBus that carries only its EventType, fixed when the event is created.
 */
package com.ixdaro.xiaoviedeochat.event;

/**
 * EventBus 事件：类型
 */
public class EventAction {

	private final EventType type;

	public EventAction(EventType type) {
		this.type = type;
	}

	public EventType getType() {
		return type;
	}
}
