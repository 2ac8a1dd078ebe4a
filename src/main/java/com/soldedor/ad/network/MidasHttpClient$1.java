/*
 * OkHttp callback whose onFailure and onResponse both do nothing, so a call using it discards its
 * outcome, including errors.
 */
package com.soldedor.ad.network;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

class MidasHttpClient$1 implements Callback {
    @Override
    public void onFailure(Request request, IOException e) {
    }

    @Override
    public void onResponse(Response response) throws IOException {
    }
}
