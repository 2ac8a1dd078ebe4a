/*
 * The GET form of OkHttpRequest: it has no body and appends the params to url as query parameters.
 */
package com.calmeren.mtzp.utils.okhttputils.request;

import android.net.Uri;

import java.util.Map;

import okhttp3.Request;
import okhttp3.RequestBody;

public class GetRequest extends OkHttpRequest {

    public GetRequest(String url, Object tag, Map<String, String> params, Map<String, String> headers, int id) {
        super(url, tag, params, headers, id);
    }

    @Override
    protected RequestBody buildRequestBody() {
        return null;
    }

    @Override
    protected Request buildRequest(Request.Builder builder, RequestBody body) {
        // Parameters are appended after any query already in url, encoded by Uri.Builder in the
        // map's order; for example, url a?x=1 with {y:2} gives a?x=1&y=2.
        Uri.Builder uri = Uri.parse(url).buildUpon();
        if (params != null) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                uri.appendQueryParameter(param.getKey(), param.getValue());
            }
        }
        return builder.url(uri.build().toString()).get().build();
    }
}
