/*
 * Immutable request made only through Builder. It holds the URL text, the method (GET unless set),
 * a copied header list and an optional body. newBuilder copies every field into a new Builder, so
 * an interceptor can derive a changed request while the one it received stays the same.
 */
package com.sankuai.meituan.retrofit2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * One HTTP request as the call factories receive it: url, method, headers and an optional body.
 */
public final class Request {
    private final String url;
    private final String method;
    private final List<Header> headers;
    private final RequestBody body;

    private Request(Builder builder) {
        this.url = builder.url;
        this.method = builder.method;
        // The list is copied, then wrapped, so later changes to the builder do not reach this
        // request and callers cannot alter its headers.
        this.headers = Collections.unmodifiableList(new ArrayList<>(builder.headers));
        this.body = builder.body;
    }

    public String url() {
        return url;
    }

    public String method() {
        return method;
    }

    public List<Header> headers() {
        return headers;
    }

    public RequestBody body() {
        return body;
    }

    public Builder newBuilder() {
        return new Builder(this);
    }

    public static final class Builder {
        private String url;
        /**
         * The method is not checked against the body, so a GET may carry one.
         */
        private String method = "GET";
        private List<Header> headers = new ArrayList<>();
        private RequestBody body;

        public Builder() {
        }

        Builder(Request request) {
            url = request.url;
            method = request.method;
            // A fresh list is needed because the request's own list is unmodifiable and shared
            // with it.
            headers = new ArrayList<>(request.headers);
            body = request.body;
        }

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder method(String method) {
            this.method = method;
            return this;
        }

        /**
         * Headers are appended, never replaced: adding the same name twice sends both.
         */
        public Builder addHeader(String name, String value) {
            headers.add(new Header(name, value));
            return this;
        }

        public Builder body(RequestBody body) {
            this.body = body;
            return this;
        }

        public Request build() {
            // The URL is the only required field and is not parsed here.
            if (url == null) {
                throw new IllegalStateException("url == null");
            }
            return new Request(this);
        }
    }
}
