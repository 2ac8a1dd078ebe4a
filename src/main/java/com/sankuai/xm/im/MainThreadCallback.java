/*
 * Adapts Callback so that results reach the subclass on the Android main thread. onSuccess and
 * onFailure each post a Runnable to a main-looper Handler, which then calls onSuccessResult or
 * onError.
 */
package com.sankuai.xm.im;

import android.os.Handler;
import android.os.Looper;

import com.sankuai.xm.base.trace.TraceInfo;
import com.sankuai.xm.base.trace.Tracer;

public abstract class MainThreadCallback<T> implements Callback<T> {
    private Handler handler = new Handler(Looper.getMainLooper());

    public abstract void onSuccessResult(T result);

    public abstract void onError(int code, String error);

    @Override
    public void onSuccess(final T result) {
        handler.post(new Runnable() {

            // Captured on the calling thread when the Runnable is built, then begun and ended
            // around the handler on the main thread so the trace follows the thread hop.
            private TraceInfo trace = Tracer.current();

            @Override
            public void run() {
                Tracer.begin(trace);
                onSuccessResult(result);
                Tracer.end(trace);
            }
        });
    }

    @Override
    public void onFailure(final int code, final String error) {
        handler.post(new Runnable() {

            private TraceInfo trace = Tracer.current();

            @Override
            public void run() {
                Tracer.begin(trace);
                onError(code, error);
                Tracer.end(trace);
            }
        });
    }
}
