/*
 * Carries the result of a request: status code, body bytes, headers, error, cache flag and result
 * code. These are set through Builder and read through accessors. newBuilder copies every field
 * into a builder so a changed copy can be made, sharing the body array and header map with the
 * original.
 */
package com.dianping.nvnetwork;

import java.util.HashMap;

/**
 * The answer to a {@link Request}: status code (negative when no HTTP answer came), body, headers
 * and the error that ended the call, if any.
 */
public class Response2 {
    private final int statusCode;
    private final byte[] result;
    private final HashMap<String, String> headers;
    private final Object error;
    private final boolean isCache;
    private final int resultCode;

    private Response2(Builder b) {
        this.statusCode = b.statusCode;
        this.result = b.result;
        this.headers = b.headers;
        this.error = b.error;
        this.isCache = b.isCache;
        this.resultCode = b.resultCode;
    }

    public int statusCode() {
        return statusCode;
    }

    public byte[] result() {
        return result;
    }

    public HashMap<String, String> headers() {
        return headers;
    }

    public Object error() {
        return error;
    }

    public boolean isCache() {
        return isCache;
    }

    /**
     * The code the answer's body carries (0 until a parser sets it).
     */
    public int resultCode() {
        return resultCode;
    }

    /**
     * A 2xx answer with no error.
     */
    public boolean isSuccess() {
        // Integer division keeps only the hundreds: 204 / 100 is 2, so it passes, while 304 gives
        // 3 and -100 gives -1, so they fail. Any error makes it false even with a 2xx code.
        return error == null && statusCode / 100 == 2;
    }

    public Builder newBuilder() {
        return new Builder(this);
    }

    public static class Builder {
        /**
         * Defaults to 0, which isSuccess counts as a failure.
         */
        private int statusCode;
        private byte[] result;
        /**
         * Starts as an empty map, so a response built without calling headers(...) has non-null
         * headers.
         */
        private HashMap<String, String> headers = new HashMap<>();
        private Object error;
        private boolean isCache;
        private int resultCode;

        public Builder() {
        }

        public Builder(Response2 r) {
            statusCode = r.statusCode;
            result = r.result;
            // The map is shared, not copied, so a change made through either response's headers()
            // shows in both.
            headers = r.headers;
            error = r.error;
            isCache = r.isCache;
            resultCode = r.resultCode;
        }

        public Builder statusCode(int statusCode) {
            this.statusCode = statusCode;
            return this;
        }

        public Builder result(byte[] result) {
            this.result = result;
            return this;
        }

        public Builder headers(HashMap<String, String> headers) {
            this.headers = headers;
            return this;
        }

        public Builder error(Object error) {
            this.error = error;
            return this;
        }

        public Builder resultCode(int resultCode) {
            this.resultCode = resultCode;
            return this;
        }

        public Builder isCache(boolean isCache) {
            this.isCache = isCache;
            return this;
        }

        public Response2 build() {
            return new Response2(this);
        }
    }
}
