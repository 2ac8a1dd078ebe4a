/*
 * Wraps a payload with an integer type tag and a mutable extra map; the tag is fixed at
 * construction, and the one-argument constructor sets it to 0, so matchesType(0) holds.
 */
package com.sankuai.xm.base.entity;

import java.util.HashMap;
import java.util.Map;

public class Event<D> {
	private final Map<String, Object> extra = new HashMap<>();
	private D data;
	private final int type;

	public Event(int type, D data) {
		this.data = data;
		this.type = type;
	}

	public Event(D data) {
		this.data = data;
		this.type = 0;
	}

	public boolean matchesType(int type) {
		return this.type == type;
	}

	@Override public String toString() {
		return "Event{" + "mData=" + data + ", mType=" + type + ", mExtra=" + extra + '}';
	}
}
