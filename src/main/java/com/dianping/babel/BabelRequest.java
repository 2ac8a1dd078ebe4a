/*
 * Carries one request's URL, method, headers, body stream, timeout and cache policy, all fixed at
 * construction. key() is the string BabelCache hashes to name the request's cache file.
 */
package com.dianping.babel;

import com.dianping.babel.cache.CachePolicy;

import java.io.InputStream;
import java.util.HashMap;

public class BabelRequest {
    private final String url;
    private final String method;
    private final HashMap<String, String> headers;
    private final InputStream input;
    private final int timeout;
    private final CachePolicy cachePolicy;

    public BabelRequest(String url, String method, HashMap<String, String> headers, InputStream input, int timeout, CachePolicy cachePolicy) {
        this.url = url;
        this.method = method;
        this.headers = headers;
        this.input = input;
        this.timeout = timeout;
        this.cachePolicy = cachePolicy;
    }

    public String url() {
        return url;
    }

    public String method() {
        return method;
    }

    public HashMap<String, String> headers() {
        return headers;
    }

    public InputStream input() {
        return input;
    }

    public int timeout() {
        return timeout;
    }

    public CachePolicy cachePolicy() {
        return cachePolicy;
    }

    /**
     * The cache key: method and URL.
     */
    public String key() {
        return method + " " + url;
    }
}
