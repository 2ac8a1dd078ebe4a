package com.dianping.titans.service;

/**
 * Why an offline bundle update failed, with its step code (OfflineReporter's codes).
 */
public class SWException extends Exception {

    private final int code;

    public SWException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
