/*
 * OkHttp interceptor that passes each request's method, URI, user agent, content type and body to
 * CandyUtils. When a signed URI comes back, the request goes to that URI instead. The body is read
 * into memory once and the request is rebuilt from those bytes. When signing gives null, the
 * request goes out unchanged.
 */
package com.meituan.android.common.candy;

import android.content.Context;

import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import okio.Buffer;

/** Signs each OkHttp request with Candy before it goes out. */
public class OkCandyInterceptor implements Interceptor {
    private final Context context;

    public OkCandyInterceptor(Context context) {
        this.context = context;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // Any headers CandyUtils puts in this map are added to the signed request.
        Map<String, String> extraHeaders = new HashMap<>();
        Map<String, String> requestHeaders = new HashMap<>();
        for (String name : request.headers().names()) {
            requestHeaders.put(name, request.header(name));
        }
        String userAgent = request.header("User-Agent");
        RequestBody body = request.body();
        MediaType type = body == null ? null : body.contentType();
        // The body's media type wins. A request without a body, or a body without a type, falls
        // back to the Content-Type header.
        String contentType = type != null ? type.toString() : request.header("Content-Type");
        byte[] bytes = null;
        if (body != null) {
            Buffer buffer = new Buffer();
            body.writeTo(buffer);
            bytes = buffer.readByteArray();
            // The request is rebuilt from the same bytes, so the bytes that are signed are exactly
            // the bytes sent, and the original body is not written a second time.
            request = request.newBuilder().method(request.method(), RequestBody.create(type, bytes)).build();
        }
        URI signed;
        // GET is signed without a body. POST and other methods pass the body bytes, which are null
        // when there is no body.
        if ("GET".equalsIgnoreCase(request.method())) {
            signed = CandyUtils.candyProcessorGet(context, request.uri(), userAgent, contentType, extraHeaders);
        } else if ("POST".equalsIgnoreCase(request.method())) {
            signed = CandyUtils.candyProcessorPost(context, request.uri(), bytes, userAgent, contentType, extraHeaders, requestHeaders);
        } else {
            signed = CandyUtils.candyProcessorOther(context, request.uri(), bytes, userAgent, contentType, extraHeaders,
                    request.method(), requestHeaders);
        }
        if (signed != null) {
            // Only the URL changes. The method, the headers and the rebuilt body carry over
            // through newBuilder.
            Request.Builder builder = request.newBuilder().url(signed.toURL());
            for (Map.Entry<String, String> header : extraHeaders.entrySet()) {
                builder.addHeader(header.getKey(), header.getValue());
            }
            request = builder.build();
        }
        return chain.proceed(request);
    }
}
