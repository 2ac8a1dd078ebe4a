/*
 * Reads an okhttp response's code and its whole body as a string in the constructor, so the
 * getters never touch the network; a response without a body gives a null body.
 */
package com.soldedor.ad.network;

import com.soldedor.ad.network.model.AdResponse;
import com.squareup.okhttp.Response;

import java.io.IOException;

/** An okhttp response, read at once. */
public class OkHttpResponse implements AdResponse {
    private final int code;
    private final String body;

    public OkHttpResponse(Response response) throws IOException {
        this.code = response.code();
        this.body = response.body() != null ? response.body().string() : null;
    }

    @Override
    public int getCode() {
        return code;
    }

    @Override
    public String getBody() {
        return body;
    }
}
