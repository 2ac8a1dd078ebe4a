/*
 * Turns a Request into an OkHttp call on one shared client and maps the reply to a Response2 with
 * its code, body bytes and headers. exec wraps execSync in Observable.fromCallable, so nothing is
 * sent until subscription and the work runs on the subscribing thread. An exception at any step,
 * from building the URL to reading the body, is caught and returned as status -100 with the
 * exception as the error.
 */
package com.dianping.nvnetwork.http.impl;

import com.dianping.nvnetwork.Request;
import com.dianping.nvnetwork.Response2;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import rx.Observable;

/**
 * Sends a request over plain HTTP. A transport failure gives a response with status -100 and the
 * exception as its error, not an error of the stream.
 */
public class RequestExecutor {
    private static final OkHttpClient CLIENT = new OkHttpClient();

    public Observable<Response2> exec(final Request request) {
        return Observable.fromCallable(new Callable<Response2>() {
            @Override
            public Response2 call() {
                return execSync(request);
            }
        });
    }

    public Response2 execSync(Request request) {
        try {
            OkHttpClient client = CLIENT;
            // A positive timeout derives a client with that read and connect timeout in
            // milliseconds, and 0 or less keeps the shared client's defaults. A derived client
            // shares the shared client's connection pool.
            if (request.timeout() > 0) {
                client = CLIENT.newBuilder().readTimeout(request.timeout(), TimeUnit.MILLISECONDS)
                        .connectTimeout(request.timeout(), TimeUnit.MILLISECONDS).build();
            }
            okhttp3.Request.Builder b = new okhttp3.Request.Builder().url(request.url());
            String contentType = null;
            for (Map.Entry<String, String> h : request.headers().entrySet()) {
                // Null names or values are skipped. The Content-Type header also sets the body's
                // media type, and it is matched regardless of case.
                if (h.getKey() != null && h.getValue() != null) {
                    b.header(h.getKey(), h.getValue());
                    if ("Content-Type".equalsIgnoreCase(h.getKey())) {
                        contentType = h.getValue();
                    }
                }
            }
            RequestBody body = null;
            if (request.input() != null) {
                body = RequestBody.create(contentType == null ? null : MediaType.parse(contentType), readAll(request.input()));
            } else if ("POST".equalsIgnoreCase(request.method()) || "PUT".equalsIgnoreCase(request.method())) {
                body = RequestBody.create(null, new byte[0]);
            }
            // Upper-cased so that "post" works; a null method is sent as GET.
            b.method(request.method() == null ? "GET" : request.method().toUpperCase(), body);
            Response response = client.newCall(b.build()).execute();
            try {
                HashMap<String, String> headers = new HashMap<>();
                // For a header that appears more than once, response.header keeps only its last
                // value.
                for (String name : response.headers().names()) {
                    headers.put(name, response.header(name));
                }
                ResponseBody rb = response.body();
                return new Response2.Builder().statusCode(response.code())
                        .result(rb == null ? null : rb.bytes()).headers(headers).build();
            } finally {
                response.close();
            }
        } catch (Exception e) {
            return new Response2.Builder().statusCode(-100).error(e).build();
        }
    }

    private static byte[] readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
