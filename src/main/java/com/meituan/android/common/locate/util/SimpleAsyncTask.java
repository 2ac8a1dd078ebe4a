package com.meituan.android.common.locate.util;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs doInBackground on the locate thread pool and hands its result to onPostExecute on the
 * main thread; a cancelled task posts nothing.
 */
public abstract class SimpleAsyncTask {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private volatile boolean cancelled;

    protected abstract Object doInBackground(Void[] params);

    protected void onPostExecute(Object result) {
    }

    public final void cancel() {
        cancelled = true;
    }

    public final void execute() {
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                final Object result = doInBackground(new Void[0]);
                if (cancelled) {
                    return;
                }
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        onPostExecute(result);
                    }
                });
            }
        });
    }
}
