package com.meituan.passport.clickaction;

/**
 * Reads a request parameter at the moment the request is sent (e.g. from an input field).
 */
public interface ParamAction<T> {
    T get();
}
