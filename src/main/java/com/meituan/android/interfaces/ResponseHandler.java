package com.meituan.android.interfaces;

/**
 * Turns a command result into the answer to the page or the native view.
 */
public interface ResponseHandler {
    void handerResult(CommandResponse response);
}
