/*
 * A mutable one-value box with no synchronization, for passing a value out of a callback.
 */
package com.sankuai.xm.base.util;

public class ValueHolder<T> {
    private T value;

    public ValueHolder() {
    }

    public ValueHolder(T value) {
        this.value = value;
    }

    public T get() {
        return value;
    }

    public void set(T value) {
        this.value = value;
    }
}
