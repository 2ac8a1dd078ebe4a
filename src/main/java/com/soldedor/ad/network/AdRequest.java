package com.soldedor.ad.network;

import java.util.Map;

/**
 * One ad call: a() the url, b() the headers, c() the body (none for a GET) and d() its content type.
 */
public class AdRequest {
    private final String url;
    private final Map<String, Object> headers;
    private final String body;
    private final String contentType;

    public AdRequest(String url, Map<String, Object> headers, String body, String contentType) {
        this.url = url;
        this.headers = headers;
        this.body = body;
        this.contentType = contentType;
    }

    public String a() {
        return url;
    }

    public Map<String, Object> b() {
        return headers;
    }

    public String c() {
        return body;
    }

    public String d() {
        return contentType;
    }
}
