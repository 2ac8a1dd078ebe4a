/*
 * Wraps an okhttp3.HttpUrl and hands each query straight to it; instances never change. parse
 * answers null instead of throwing. resolve and the Builder produce new wrapped URLs, leaving the
 * original untouched.
 */
package com.sankuai.meituan.retrofit2;

import java.net.URI;
import java.util.Set;

/**
 * An http or https URL, parsed and rebuilt with okhttp's URL rules.
 */
public final class HttpUrl {
    private final okhttp3.HttpUrl url;

    private HttpUrl(okhttp3.HttpUrl url) {
        this.url = url;
    }

    /**
     * Null when the text is no http(s) URL.
     */
    public static HttpUrl parse(String url) {
        // Null input gives null without reaching okhttp.
        okhttp3.HttpUrl parsed = url == null ? null : okhttp3.HttpUrl.parse(url);
        return parsed == null ? null : new HttpUrl(parsed);
    }

    public URI uri() {
        return url.uri();
    }

    public boolean isHttps() {
        return url.isHttps();
    }

    public String host() {
        return url.host();
    }

    public String queryParameter(String name) {
        return url.queryParameter(name);
    }

    public Set<String> queryParameterNames() {
        return url.queryParameterNames();
    }

    /**
     * The URL that the given (possibly relative) link points to from this one, or null.
     */
    public HttpUrl resolve(String link) {
        // For a URL with path /x/y, the link z resolves to path /x/z. A link okhttp cannot turn
        // into an http(s) URL gives null.
        okhttp3.HttpUrl resolved = url.resolve(link);
        return resolved == null ? null : new HttpUrl(resolved);
    }

    /**
     * The builder starts from this URL's parts; building yields a separate HttpUrl.
     */
    public Builder newBuilder() {
        return new Builder(url.newBuilder());
    }

    @Override
    public String toString() {
        return url.toString();
    }

    public static final class Builder {
        private final okhttp3.HttpUrl.Builder builder;

        Builder(okhttp3.HttpUrl.Builder builder) {
            this.builder = builder;
        }

        /**
         * Name and value are percent-encoded by okhttp as they are added.
         */
        public Builder addQueryParameter(String name, String value) {
            builder.addQueryParameter(name, value);
            return this;
        }

        /**
         * Name and value are taken as already percent-encoded, so escapes such as %20 are kept as
         * they are.
         */
        public Builder addEncodedQueryParameter(String name, String value) {
            builder.addEncodedQueryParameter(name, value);
            return this;
        }

        public HttpUrl build() {
            return new HttpUrl(builder.build());
        }
    }
}
