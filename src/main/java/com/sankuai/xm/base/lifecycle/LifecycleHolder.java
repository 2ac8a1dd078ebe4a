/*
 * Adapts the Lifecycle interface for a wrapped value. Every callback is an empty hook except
 * onDestroy, which drops the reference, so getValue returns null after destruction.
 */
package com.sankuai.xm.base.lifecycle;

import android.content.Context;
import android.support.annotation.CallSuper;

/**
 * 生命周期事件接口适配持有者
 */
public class LifecycleHolder<T> implements Lifecycle {

    private T value;

    public LifecycleHolder(T value) {
        this.value = value;
    }

    public T getValue() {
        return value;
    }

    @Override
    public void onCreate(Context context) {
    }

    @Override
    public void onStart(Context context) {
    }

    @Override
    public void onResume(Context context) {
    }

    @Override
    public void onPause(Context context) {
    }

    @Override
    public void onStop(Context context) {
    }

    @CallSuper
    @Override
    public void onDestroy(Context context) {
        value = null;
    }
}
