package com.ixdaro.xiaoviedeochat.event;

/**
 * EventBus 事件：类型和可选的数据
 */
public class EventAction {

	private final EventType type;
	private final Object data;

	public EventAction(EventType type) {
		this(type, null);
	}

	public EventAction(EventType type, Object data) {
		this.type = type;
		this.data = data;
	}

	public EventType getType() {
		return type;
	}

	public Object getData() {
		return data;
	}
}
