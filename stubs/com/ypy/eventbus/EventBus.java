// Stand-in for a renamed copy of EventBus 2: hands every call on to de.greenrobot.event.EventBus, so onEvent* methods are called as there.
package com.ypy.eventbus;

public class EventBus {
	private static final EventBus DEFAULT = new EventBus(de.greenrobot.event.EventBus.getDefault());
	private final de.greenrobot.event.EventBus bus;

	private EventBus(de.greenrobot.event.EventBus bus) {
		this.bus = bus;
	}

	public static EventBus getDefault() {
		return DEFAULT;
	}

	public void register(Object subscriber) {
		bus.register(subscriber);
	}

	public void unregister(Object subscriber) {
		bus.unregister(subscriber);
	}

	public void post(Object event) {
		bus.post(event);
	}
}
