/*
 * The POST form of OkHttpRequest, which picks its body from three sources and its address from
 * two, each in a fixed priority.
 */
package com.calmeren.mtzp.utils.okhttputils.request;

import android.text.TextUtils;

import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

/** POSTs body, else content as text, else the params as a form; to url, else to requestUrl. */
public class PostStringRequest extends OkHttpRequest {
    private static final MediaType TEXT = MediaType.parse("text/plain;charset=utf-8");

    private final RequestBody body;
    private final String content;
    private final String requestUrl;

    public PostStringRequest(RequestBody body, String content, String requestUrl, String url, Object tag,
                             Map<String, String> params, Map<String, String> headers, int id) {
        super(url, tag, params, headers, id);
        this.body = body;
        this.content = content;
        this.requestUrl = requestUrl;
    }

    @Override
    protected RequestBody buildRequestBody() {
        // A caller-made body is used as is, and content and params are then ignored.
        if (body != null) {
            return body;
        }
        // Only null falls through, so an empty content string is still sent as a UTF-8 text/plain
        // body.
        if (content != null) {
            return RequestBody.create(TEXT, content);
        }
        FormBody.Builder form = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                // Null values become empty fields rather than being dropped; for example, {a:null,
                // b:"1"} posts a=&b=1.
                form.add(param.getKey(), param.getValue() == null ? "" : param.getValue());
            }
        }
        return form.build();
    }

    @Override
    protected Request buildRequest(Request.Builder builder, RequestBody body) {
        return builder.url(TextUtils.isEmpty(url) ? requestUrl : url).post(body).build();
    }
}
