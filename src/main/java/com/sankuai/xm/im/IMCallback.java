package com.sankuai.xm.im;

/**
 * Result of an asynchronous IM call: onSuccess with the data, or onFailure with the error code.
 */
public interface IMCallback<T> extends Callback<T> {
}
