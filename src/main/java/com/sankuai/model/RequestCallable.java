/*
 * Binds a Request to a fixed Origin so it can be submitted as a Callable. call() loads with the
 * origin captured at construction, while every Request method forwards unchanged to the wrapped
 * request, which getRequest exposes.
 */
package com.sankuai.model;

import android.net.Uri;

import com.google.gson.JsonElement;

import java.io.IOException;
import java.util.concurrent.Callable;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;

class RequestCallable implements Request, Callable {

    private Request request;
    private Origin origin;

    public RequestCallable(Request request, Origin origin) {
        this.request = request;
        this.origin = origin;
    }

    public Request getRequest() {
        return request;
    }

    @Override
    public Object call() throws Exception {
        return request.load(origin);
    }

    @Override
    public Object parseElement(JsonElement element) throws IOException {
        return request.parseElement(element);
    }

    @Override
    public void deliverResult(Object result) {
        request.deliverResult(result);
    }

    @Override
    public HttpUriRequest createHttpRequest() {
        return request.createHttpRequest();
    }

    @Override
    public Uri getUri() {
        return request.getUri();
    }

    @Override
    public boolean isCacheable() {
        return request.isCacheable();
    }

    /**
     * Uses the origin passed here, not the stored one; only call() uses the stored origin.
     */
    @Override
    public Object load(Origin origin) throws IOException {
        return request.load(origin);
    }

    @Override
    public void setResult(Object result) {
        request.setResult(result);
    }

    @Override
    public Object handleResponse(HttpResponse response) throws IOException {
        return request.handleResponse(response);
    }
}
