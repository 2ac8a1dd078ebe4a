/*
 * Holds a status code, message, headers and converted body exactly as passed; the header list is
 * kept, not copied.
 */
package com.sankuai.meituan.retrofit2;

import java.util.List;

/**
 * An HTTP response with its body converted.
 */
public final class Response<T> {
    private final int code;
    private final String message;
    private final List<Header> headers;
    private final T body;

    public Response(int code, String message, List<Header> headers, T body) {
        this.code = code;
        this.message = message;
        this.headers = headers;
        this.body = body;
    }

    public int code() {
        return code;
    }

    public String message() {
        return message;
    }

    public List<Header> headers() {
        return headers;
    }

    public T body() {
        return body;
    }

    /**
     * Codes 200 to 299 count as success: 204 does, while 304 and 404 do not.
     */
    public boolean isSuccessful() {
        return code >= 200 && code < 300;
    }
}
