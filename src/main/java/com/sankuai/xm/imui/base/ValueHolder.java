/*
 * Holds one value; release() clears the reference, so getValue() returns null afterwards.
 */
package com.sankuai.xm.imui.base;

/**
 * @Description 包装一个对象
 */
public abstract class ValueHolder<V> implements Releasable {
    protected V value;

    public ValueHolder(V value) {
        this.value = value;
    }

    public V getValue() {
        return value;
    }

    @Override
    public void release() {
        value = null;
    }
}
