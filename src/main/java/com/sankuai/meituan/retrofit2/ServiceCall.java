/*
 * Runs one built request through the Retrofit's interceptor list and then its raw call factory,
 * and turns the raw reply into a typed Response. execute does this work on the calling thread.
 * enqueue runs execute on a shared daemon thread pool and hands the outcome to the callback on the
 * main looper. The proceed recursion carries an index through the interceptor list, so each
 * interceptor's chain passes the request, possibly rewritten, to the next one, and the step past
 * the end goes to the network.
 */
package com.sankuai.meituan.retrofit2;

import android.os.Handler;
import android.os.Looper;

import com.sankuai.meituan.retrofit2.raw.RawResponse;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * The {@link Call} a service method returns: the request goes through the Retrofit's interceptors,
 * then through its raw call factory; a 2xx body is converted, any other code gives a null body.
 */
final class ServiceCall<T> implements Call<T> {
    /**
     * Shared by every ServiceCall. A cached pool starts a new thread when all existing ones are
     * busy, and daemon threads never keep the process alive on their own.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "retrofit-call");
            t.setDaemon(true);
            return t;
        }
    });

    private final Retrofit retrofit;
    private final Request request;
    private final Converter<ResponseBody, ?> converter;

    ServiceCall(Retrofit retrofit, Request request, Converter<ResponseBody, ?> converter) {
        this.retrofit = retrofit;
        this.request = request;
        this.converter = converter;
    }

    @Override
    @SuppressWarnings("unchecked")
    public Response<T> execute() throws IOException {
        RawResponse raw = proceed(0, request);
        ResponseBody body = raw.body();
        int code = raw.code();
        T converted = null;
        // Only a 2xx code other than 204 and 205, with a body, is converted: 200 converts, while
        // 204 or 404 leaves converted null. Outside 2xx the body is closed here. A converted body
        // is left to the converter to close.
        if (code >= 200 && code < 300 && code != 204 && code != 205 && body != null) {
            converted = (T) converter.convert(body);
        } else if (body != null) {
            body.close();
        }
        return new Response<>(code, raw.reason(), raw.headers(), converted);
    }

    private RawResponse proceed(final int index, Request request) throws IOException {
        // An index equal to the list size means every interceptor has run, or there are none, so
        // the request goes to the raw call factory. With two interceptors, indices 0 and 1
        // intercept and index 2 executes.
        if (index == retrofit.interceptors.size()) {
            return retrofit.callFactory.get(request).execute();
        }
        // A final copy is needed because the anonymous chain captures it; request() on the chain
        // reports the request this interceptor received.
        final Request current = request;
        return retrofit.interceptors.get(index).intercept(new Interceptor.Chain() {
            @Override
            public Request request() {
                return current;
            }

            @Override
            public RawResponse proceed(Request next) throws IOException {
                return ServiceCall.this.proceed(index + 1, next);
            }
        });
    }

    /**
     * Runs on a background thread; the callback hears the result on the main thread.
     */
    @Override
    public void enqueue(final Callback<T> callback) {
        // The Handler is bound to the main looper explicitly, so enqueue can be called from any
        // thread.
        final Handler main = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final Response<T> response = execute();
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResponse(ServiceCall.this, response);
                        }
                    });
                } catch (final Throwable t) {
                    // Because Throwable is caught, errors as well as IOExceptions reach onFailure
                    // instead of ending silently on the pool thread.
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure(ServiceCall.this, t);
                        }
                    });
                }
            }
        });
    }
}
