/*
 * Holds a request's url, method, headers, body stream, timeout, monitoring name and fail-over
 * flag. All are fixed at build time except the headers, which setHeaders can replace. Requests
 * come from Builder, either fresh (GET, empty headers, fail-over on) or from an existing request
 * via newBuilder. That copy duplicates the header map but shares the body stream, and build()
 * refuses a null url. get and post are shortcuts for a plain GET and a form POST.
 */
package com.dianping.nvnetwork;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * A network request: url, method, headers, body stream and timeout (ms, 0 = default).
 * Changed copies are made with {@link #newBuilder()}.
 */
public class Request {
    private final String url;
    private final String method;
    /**
     * Not final, because setHeaders swaps the map; headers() returns the live map, so a caller
     * that edits it edits this request.
     */
    private HashMap<String, String> headers;
    private final InputStream input;
    private final int timeout;
    private final String catCommand;
    private final boolean failOver;

    private Request(Builder b) {
        this.url = b.url;
        this.method = b.method;
        this.headers = b.headers;
        this.input = b.input;
        this.timeout = b.timeout;
        this.catCommand = b.catCommand;
        this.failOver = b.failOver;
    }

    public String url() {
        return url;
    }

    /**
     * Whether a failed long-connection request may be sent again over HTTP (default true).
     */
    public boolean isFailOver() {
        return failOver;
    }

    public String method() {
        return method;
    }

    public HashMap<String, String> headers() {
        return headers;
    }

    public void setHeaders(HashMap<String, String> headers) {
        this.headers = headers;
    }

    public InputStream input() {
        return input;
    }

    public int timeout() {
        return timeout;
    }

    /**
     * The API name used for monitoring, null when none was set.
     */
    public String catCommand() {
        return catCommand;
    }

    public Builder newBuilder() {
        return new Builder(this);
    }

    public static Request get(String url) {
        return new Builder().url(url).get();
    }

    /**
     * A form POST: the params are sent URL-encoded as application/x-www-form-urlencoded.
     */
    public static Request post(String url, Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        try {
            // Parameter order follows the map's iteration order. A null value is written as key=
            // with nothing after it. For example, {q: "a b"} becomes q=a+b, because URLEncoder
            // turns spaces into plus signs.
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(e.getValue() == null ? "" : URLEncoder.encode(e.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        // The body is one byte stream over the encoded string, so it can be read only once, and
        // copies made with newBuilder share that stream.
        return new Builder().url(url).method("POST")
                .addHeaders("Content-Type", "application/x-www-form-urlencoded")
                .input(new ByteArrayInputStream(sb.toString().getBytes())).build();
    }

    @Override
    public String toString() {
        return method + " " + url;
    }

    public static class Builder {
        private String url;
        private String method = "GET";
        private HashMap<String, String> headers = new HashMap<>();
        private InputStream input;
        private int timeout;
        private String catCommand;
        private boolean failOver = true;

        public Builder() {
        }

        public Builder(Request request) {
            this.url = request.url;
            this.method = request.method;
            // The header map is copied so that addHeaders on the new builder leaves the source
            // request untouched; the input stream is passed on as the same object.
            this.headers = new HashMap<>(request.headers);
            this.input = request.input;
            this.timeout = request.timeout;
            this.catCommand = request.catCommand;
            this.failOver = request.failOver;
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
         * Replaces all headers; null clears them.
         */
        public Builder headers(HashMap<String, String> headers) {
            // Takes a copy of the given map, so later changes by the caller do not reach the
            // builder.
            this.headers = headers == null ? new HashMap<String, String>() : new HashMap<>(headers);
            return this;
        }

        public Builder addHeaders(String name, String value) {
            headers.put(name, value);
            return this;
        }

        public Builder input(InputStream input) {
            this.input = input;
            return this;
        }

        public Builder timeout(int timeout) {
            this.timeout = timeout;
            return this;
        }

        public Builder isFailOver(boolean failOver) {
            this.failOver = failOver;
            return this;
        }

        public Builder catCommand(String catCommand) {
            this.catCommand = catCommand;
            return this;
        }

        /**
         * Builds a GET request.
         */
        public Request get() {
            // Overrides any method set earlier, so get() always yields a GET.
            this.method = "GET";
            return build();
        }

        public Request build() {
            // Only the url is checked; a method set to null is let through, and RequestExecutor
            // sends it as GET.
            if (url == null) {
                throw new IllegalStateException("url == null");
            }
            return new Request(this);
        }
    }
}
