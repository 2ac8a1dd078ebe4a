package com.meituan.passport.converter;

/**
 * Receives the result of a successful passport request.
 */
public interface RequestCallback<T> {
    void onSuccess(T result);
}
