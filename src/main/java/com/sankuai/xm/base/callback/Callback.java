package com.sankuai.xm.base.callback;

/**
 * Result of an asynchronous call: onSuccess with the data, or onFailure with an error code.
 */
public interface Callback<T> {
    void onSuccess(T data);

    void onFailure(int code, String message);
}
