/*
 * Parses a token reply body as JSON and returns its access_token string. A missing key or bad JSON
 * throws, and RequestCall hands that to onError.
 */
package com.calmeren.mtzp.service.api;

import com.calmeren.mtzp.utils.okhttputils.callback.Callback;

import okhttp3.Response;

import org.json.JSONObject;

/** Answers the access token of a {@link PushTokenApi#requestAccessToken} reply. */
public abstract class AccessTokenCallback extends Callback<String> {
    @Override
    public String parseNetworkResponse(Response response, int id) throws Exception {
        return new JSONObject(response.body().string()).getString("access_token");
    }
}
