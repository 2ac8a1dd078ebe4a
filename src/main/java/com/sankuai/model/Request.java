package com.sankuai.model;

import android.net.Uri;

import com.google.gson.JsonElement;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;

/**
 * A request whose result can come from the network or from a local copy.
 */
public interface Request<T> {

    /** Where a load takes its data from: the network, the local copy, or the local copy while it is valid. */
    enum Origin {
        NET, LOCAL, UNSPECIFIED
    }

    T parseElement(JsonElement element) throws IOException;

    void deliverResult(T result);

    HttpUriRequest createHttpRequest();

    Uri getUri();

    boolean isCacheable();

    T load(Origin origin) throws IOException;

    void setResult(T result);

    T handleResponse(HttpResponse response) throws IOException;
}
