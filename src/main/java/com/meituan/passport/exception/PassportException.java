package com.meituan.passport.exception;

/**
 * An error answer of the passport server: its code, message and the JSON data that goes with it.
 */
public class PassportException extends Exception {
    public final int code;
    public final String data;

    public PassportException(String message, int code, String data) {
        super(message);
        this.code = code;
        this.data = data;
    }
}
