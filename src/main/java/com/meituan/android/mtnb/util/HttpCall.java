/*
 * Adapts one OkHttp request to the Call interface. execute() runs it on a single shared client,
 * reads the whole body as text and converts it with Gson unless the target type is String;
 * enqueue() runs execute() on MTNB.ThreadPool and reports to the callback from that pool thread.
 */
package com.meituan.android.mtnb.util;

import com.meituan.android.mtnb.MTNB;
import com.sankuai.meituan.retrofit2.Call;
import com.sankuai.meituan.retrofit2.Callback;
import com.sankuai.meituan.retrofit2.Header;
import com.sankuai.meituan.retrofit2.Response;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import com.google.gson.Gson;

import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * A bridge HTTP request run through OkHttp; the body is read as text, or as JSON when a type is
 * given.
 */
public class HttpCall<T> implements Call<T> {

    private static final OkHttpClient client = new OkHttpClient();

    private final Request request;
    private final Type type;

    public HttpCall(Request request, Type type) {
        this.request = request;
        this.type = type;
    }

    @Override
    @SuppressWarnings("unchecked")
    public Response<T> execute() throws IOException {
        okhttp3.Response raw = client.newCall(request).execute();
        try {
            String text = raw.body() == null ? null : raw.body().string();
            // A missing body gives a null result whatever the type.
            T body = type == String.class || text == null ? (T) text : (T) new Gson().fromJson(text, type);
            List<Header> headers = new ArrayList<>();
            for (int i = 0; i < raw.headers().size(); i++) {
                headers.add(new Header(raw.headers().name(i), raw.headers().value(i)));
            }
            // Error status codes come back as a normal Response; only I/O and parse failures
            // throw.
            return new Response<>(raw.code(), raw.message(), headers, body);
        } finally {
            // Closing in finally frees the connection even when Gson fails.
            raw.close();
        }
    }

    @Override
    public void enqueue(final Callback<T> callback) {
        MTNB.ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                Response<T> response;
                try {
                    // Catching Exception routes Gson parse errors to onFailure as well.
                    response = execute();
                } catch (Exception e) {
                    callback.onFailure(HttpCall.this, e);
                    return;
                }
                callback.onResponse(HttpCall.this, response);
            }
        });
    }
}
