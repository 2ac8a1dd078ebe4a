package com.sankuai.meituan.common.net;

import com.meituan.metrics.util.TrafficInfo;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Adds up the bytes the app's okhttp clients send and receive (request line, headers and body
 * out; headers and the body's announced length in), for the whole process.
 */
public class NetworkUsageInterceptor implements Interceptor {
    private static final AtomicLong sent = new AtomicLong();
    private static final AtomicLong received = new AtomicLong();

    /** The bytes counted so far. */
    public static TrafficInfo getUsage() {
        return new TrafficInfo(sent.get(), received.get());
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        long out = request.method().length() + request.urlString().length() + request.headers().toString().length();
        if (request.body() != null && request.body().contentLength() > 0) {
            out += request.body().contentLength();
        }
        sent.addAndGet(out);
        Response response = chain.proceed(request);
        long in = response.headers().toString().length();
        if (response.body() != null && response.body().contentLength() > 0) {
            in += response.body().contentLength();
        }
        received.addAndGet(in);
        return response;
    }
}
