/*
 * The base of the request types. It holds url, tag, params, headers and id, and generateRequest
 * assembles an OkHttp Request: it sets the tag and headers, then lets the subclass build the body
 * and the final request. build wraps the request in a RequestCall, which calls generateRequest and
 * getId when it executes.
 */
package com.calmeren.mtzp.utils.okhttputils.request;

import java.util.Map;

import okhttp3.Request;
import okhttp3.RequestBody;

public abstract class OkHttpRequest {
    protected final String url;
    protected final Object tag;
    protected final Map<String, String> params;
    protected final Map<String, String> headers;
    protected final int id;

    protected OkHttpRequest(String url, Object tag, Map<String, String> params, Map<String, String> headers, int id) {
        this.url = url;
        this.tag = tag;
        this.params = params;
        this.headers = headers;
        this.id = id;
    }

    protected abstract RequestBody buildRequestBody();

    protected abstract Request buildRequest(Request.Builder builder, RequestBody body);

    public RequestCall build() {
        return new RequestCall(this);
    }

    Request generateRequest() {
        Request.Builder builder = new Request.Builder().tag(tag);
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                builder.addHeader(header.getKey(), header.getValue());
            }
        }
        // The body is built first and passed in, so each subclass decides how url and body are
        // used; GetRequest ignores its null body.
        return buildRequest(builder, buildRequestBody());
    }

    int getId() {
        return id;
    }
}
