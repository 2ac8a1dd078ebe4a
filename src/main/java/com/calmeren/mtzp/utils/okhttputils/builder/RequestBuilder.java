/*
 * A fluent base for request builders. Its setters store url, params and headers and return the
 * subclass type T, so a chain keeps the subclass's methods; build turns the stored state into a
 * RequestCall.
 */
package com.calmeren.mtzp.utils.okhttputils.builder;

import com.calmeren.mtzp.utils.okhttputils.request.RequestCall;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class RequestBuilder<T extends RequestBuilder> {
    protected String url;
    protected Object tag;
    protected Map<String, String> headers;
    protected Map<String, String> params;
    protected int id;

    public T url(String url) {
        this.url = url;
        return (T) this;
    }

    public T params(Map<String, String> params) {
        this.params = params;
        return (T) this;
    }

    /**
     * The header map is made on the first header and keeps insertion order; a repeated key
     * replaces its value.
     */
    public T addHeader(String key, String val) {
        if (this.headers == null) {
            headers = new LinkedHashMap<>();
        }
        headers.put(key, val);
        return (T) this;
    }

    public abstract RequestCall build();
}
