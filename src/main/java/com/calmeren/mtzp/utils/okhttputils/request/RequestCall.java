/*
 * Bridges an OkHttpRequest to the Callback contract. Each execute enqueues a fresh call, parses
 * the reply on OkHttp's worker thread, then posts one outcome to the main looper.
 */
package com.calmeren.mtzp.utils.okhttputils.request;

import android.os.Handler;
import android.os.Looper;

import com.calmeren.mtzp.utils.okhttputils.callback.Callback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Response;

/** Sends a request and answers its callback on the main thread. */
public class RequestCall {
    /**
     * One client for every call, so the connection pool and dispatcher threads are shared.
     */
    private static final OkHttpClient client = new OkHttpClient();

    private final OkHttpRequest request;

    public RequestCall(OkHttpRequest request) {
        this.request = request;
    }

    public void execute(final Callback callback) {
        final int id = request.getId();
        final Handler main = new Handler(Looper.getMainLooper());
        // The request is generated anew on each execute, so one RequestCall can be executed more
        // than once.
        client.newCall(request.generateRequest()).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(final Call call, final IOException e) {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError(call, e, id);
                    }
                });
            }

            @Override
            public void onResponse(final Call call, Response response) {
                Object result = null;
                Exception error = null;
                try {
                    // A non-2xx status becomes an IOException so it reaches onError like a parse
                    // failure; a 404, for example, gives a message ending in 404.
                    if (!response.isSuccessful()) {
                        throw new IOException("request failed, response's code is : " + response.code());
                    }
                    // Parsing stays on OkHttp's thread, so reading the body does no network I/O on
                    // the main thread.
                    result = callback.parseNetworkResponse(response, id);
                } catch (Exception e) {
                    error = e;
                } finally {
                    // Closed whether parsing passed or threw, which frees the connection; the body
                    // can't be read after parseNetworkResponse returns.
                    response.close();
                }
                // Copied to final locals so the posted Runnable can capture them.
                final Object parsed = result;
                final Exception failure = error;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (failure != null) {
                            callback.onError(call, failure, id);
                        } else {
                            callback.onResponse(parsed, id);
                        }
                    }
                });
            }
        });
    }
}
