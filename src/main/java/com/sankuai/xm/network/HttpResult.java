/*
 * Immutable outcome of one HTTP exchange: status code, body, headers and the type of network used;
 * the header map is kept as passed in, not copied.
 */
package com.sankuai.xm.network;

import java.util.Map;

public class HttpResult {
    private final int statusCode;
    private final String body;
    private final Map<String, String> headers;
    private final int networkType;

    public HttpResult(int statusCode, String body, Map<String, String> headers, int networkType) {
        this.statusCode = statusCode;
        this.body = body;
        this.headers = headers;
        this.networkType = networkType;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getBody() {
        return body;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public int getNetworkType() {
        return networkType;
    }
}
