package com.dianping.picassocontroller.monitor;

/**
 * Told about the errors of a page script (script errors, missing content).
 */
public interface ExceptionCatcher {
    void catchException(Exception e);
}
