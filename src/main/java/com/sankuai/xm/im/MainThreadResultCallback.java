/*
 * Delivers IMClient.ResultCallback results on the Android main thread. onResult posts to a
 * main-looper Handler, which calls handleResult between Tracer.begin and Tracer.end using the
 * trace captured at post time.
 */
package com.sankuai.xm.im;

import android.os.Handler;
import android.os.Looper;

import com.sankuai.xm.base.trace.TraceInfo;
import com.sankuai.xm.base.trace.Tracer;

public abstract class MainThreadResultCallback<T> extends IMClient.ResultCallback<T> {
    private Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void onResult(final T result) {
        handler.post(new Runnable() {

            private TraceInfo trace = Tracer.current();

            @Override
            public void run() {
                Tracer.begin(trace);
                handleResult(result);
                Tracer.end(trace);
            }
        });
    }

    /**
     * Runs on the main thread with the value passed to onResult.
     */
    public abstract void handleResult(T result);
}
