package com.dianping.dataservice.http;

/**
 * The outcome of a synchronous HTTP call: status (negative when no answer came) and body bytes.
 */
public class HttpResult {
    private final int statusCode;
    private final byte[] result;
    private final Object error;

    public HttpResult(int statusCode, byte[] result, Object error) {
        this.statusCode = statusCode;
        this.result = result;
        this.error = error;
    }

    public int statusCode() {
        return statusCode;
    }

    public Object result() {
        return result;
    }

    public Object error() {
        return error;
    }
}
