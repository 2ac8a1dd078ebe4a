package com.sankuai.model;

/** Told of a failure that a request is about to retry. */
public interface ExceptionObserver {
    void onException(Exception e);
}
