/*
 * Mutable box for one value, null until setValue stores one.
 */
package com.sankuai.xm.file.proxy;

public class ValueHolder<T> {
    private T value = null;

    public T getValue() {
        return value;
    }

    public void setValue(T value) {
        this.value = value;
    }
}
