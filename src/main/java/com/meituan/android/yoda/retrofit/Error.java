package com.meituan.android.yoda.retrofit;

/**
 * A failed security verification: the verification service's code and message.
 */
public class Error {
    public int code;
    public String message;

    public Error() {
    }

    public Error(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
