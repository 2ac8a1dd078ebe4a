package com.sankuai.xm.im;

/**
 * Result of an asynchronous IM call.
 */
public interface Callback<T> extends com.sankuai.xm.base.callback.Callback<T> {
}
