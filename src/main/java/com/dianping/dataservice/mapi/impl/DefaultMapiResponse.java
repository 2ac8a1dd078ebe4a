/*
 * Value object for what DefaultMApiService learns about an answer. The error field doubles as the
 * failure flag, since message() is null exactly when error is null.
 */
package com.dianping.dataservice.mapi.impl;

import com.dianping.apache.http.NameValuePair;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.model.SimpleMsg;

import java.util.List;

public class DefaultMapiResponse implements MApiResponse {
    private final int statusCode;
    private final Object result;
    private final List<NameValuePair> headers;
    /**
     * Kept as Object; rawData() hands it out only when it is a byte array, else null.
     */
    private final Object rawData;
    private final Object error;
    private final boolean isCache;
    private final long time;

    /**
     * Short form for a fresh network answer: not from cache, timed now.
     */
    public DefaultMapiResponse(int statusCode, Object result, List<NameValuePair> headers, Object rawData, Object error) {
        this(statusCode, result, headers, rawData, error, false, System.currentTimeMillis());
    }

    public DefaultMapiResponse(int statusCode, Object result, List<NameValuePair> headers, Object rawData, Object error, boolean isCache, long time) {
        this.statusCode = statusCode;
        this.result = result;
        this.headers = headers;
        this.rawData = rawData;
        this.error = error;
        this.isCache = isCache;
        this.time = time;
    }

    @Override
    public int statusCode() {
        return statusCode;
    }

    @Override
    public Object result() {
        return result;
    }

    @Override
    public Object error() {
        return error;
    }

    @Override
    public byte[] rawData() {
        return rawData instanceof byte[] ? (byte[]) rawData : null;
    }

    @Override
    public List<NameValuePair> headers() {
        return headers;
    }

    /**
     * The error as a message: itself when it is one, else a message carrying its text.
     */
    @Override
    public SimpleMsg message() {
        // Any other error, for example an exception, is wrapped anew with its status code on every
        // call, so each call returns a different object.
        if (error == null || error instanceof SimpleMsg) {
            return (SimpleMsg) error;
        }
        return new SimpleMsg("错误", String.valueOf(error), 0, statusCode, null);
    }

    @Override
    public boolean isCache() {
        return isCache;
    }

    @Override
    public long time() {
        return time;
    }
}
