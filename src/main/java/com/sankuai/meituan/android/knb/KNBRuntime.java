/*
 * Holds one process-wide runtime. It carries the application context, which is set from inside
 * this package, a cached thread pool for background work, and a main-looper handler for UI work.
 */
package com.sankuai.meituan.android.knb;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The container's application context, its worker pool and the main thread.
 */
public final class KNBRuntime {

    private static final KNBRuntime sRuntime = new KNBRuntime();

    /**
     * A cached pool creates threads on demand and reuses idle ones, so a submitted task does not
     * wait behind a busy one.
     */
    private final ExecutorService mPool = Executors.newCachedThreadPool();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private Context mContext;

    public static KNBRuntime getRuntime() {
        return sRuntime;
    }

    /**
     * Package-private, so only this package supplies the context. getContext returns null until it
     * is called.
     */
    void setContext(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    public void executeOnThreadPool(Runnable runnable) {
        mPool.execute(runnable);
    }

    public void executeOnUIThread(Runnable runnable) {
        // On the main thread the runnable runs at once and synchronously. From any other thread it
        // is posted and runs later, in order with other posts.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mMainHandler.post(runnable);
        }
    }
}
