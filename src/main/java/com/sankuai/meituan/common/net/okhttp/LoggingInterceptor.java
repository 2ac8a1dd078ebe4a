package com.sankuai.meituan.common.net.okhttp;

import android.util.Log;

import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import java.io.IOException;

import okio.Buffer;

/**
 * Writes each exchange to the log (tag "OkHttp"), as much of it as the level says: the request
 * and response lines with the time taken, then their headers, then their bodies.
 */
public class LoggingInterceptor implements Interceptor {
    private static final String TAG = "OkHttp";

    public enum Level {
        NONE, BASIC, HEADERS, BODY
    }

    private volatile Level level = Level.NONE;

    public void setLevel(Level level) {
        this.level = level == null ? Level.NONE : level;
    }

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Level level = this.level;
        Request request = chain.request();
        if (level == Level.NONE) {
            return chain.proceed(request);
        }
        Log.d(TAG, "--> " + request.method() + " " + request.urlString());
        if (level != Level.BASIC) {
            Log.d(TAG, request.headers().toString());
            if (level == Level.BODY && request.body() != null) {
                Buffer buffer = new Buffer();
                request.body().writeTo(buffer);
                Log.d(TAG, buffer.readUtf8());
            }
        }
        long start = System.nanoTime();
        Response response;
        try {
            response = chain.proceed(request);
        } catch (IOException e) {
            Log.d(TAG, "<-- HTTP FAILED: " + e);
            throw e;
        }
        Log.d(TAG, "<-- " + response.code() + " " + request.urlString() + " (" + (System.nanoTime() - start) / 1000000 + "ms)");
        if (level != Level.BASIC) {
            Log.d(TAG, response.headers().toString());
            if (level == Level.BODY && response.body() != null) {
                // the body can be read once: log a copy and hand on a fresh body of the same bytes
                MediaType type = response.body().contentType();
                byte[] bytes = response.body().bytes();
                Log.d(TAG, new String(bytes, type != null && type.charset() != null ? type.charset() : java.nio.charset.Charset.forName("UTF-8")));
                response = response.newBuilder().body(ResponseBody.create(type, bytes)).build();
            }
        }
        return response;
    }
}
