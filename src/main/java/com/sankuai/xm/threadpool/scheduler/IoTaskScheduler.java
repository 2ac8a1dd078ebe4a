/*
 * Supplies a process-wide scheduler whose IO work runs on a four-thread scheduled pool from
 * ThreadPools. It plugs into SchedulerBase by setting its executor, naming pools and creating
 * extra scheduled pools through ThreadPools. Its delayed posts go through a Handler bound to the
 * main looper.
 */
package com.sankuai.xm.threadpool.scheduler;

import android.os.Handler;
import android.os.Looper;

import com.sankuai.xm.threadpool.SchedulerBase;
import com.sankuai.xm.threadpool.ThreadPools;

import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;

public class IoTaskScheduler extends SchedulerBase {
    /**
     * Binding to Looper.getMainLooper() lets this scheduler be constructed on any thread and still
     * deliver delayed posts to the main thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    public IoTaskScheduler() {
        this.executor = ThreadPools.newScheduledExecutor(ThreadPools.poolName("io"), 4, null);
    }

    public static IoTaskScheduler getInstance() {
        return IoTaskScheduler.InstanceHolder.INSTANCE;
    }

    @Override
    public String getPoolName(int type) {
        return ThreadPools.poolName(this.getThreadName(type));
    }

    @Override
    protected ScheduledThreadPoolExecutor createScheduledPool(String poolName, int size, ThreadFactory tf) {
        // The cast throws ClassCastException if the factory returns an executor that is not a
        // ScheduledThreadPoolExecutor.
        return (ScheduledThreadPoolExecutor)ThreadPools.newScheduledExecutor(poolName, size, tf);
    }

    // Delayed tasks run on the main thread
    @Override
    public void postDelayed(Runnable runnable, long delayMillis) {
        this.mainHandler.postDelayed(runnable, delayMillis);
    }

    /**
     * The holder class is initialised only on the first getInstance call, and JVM class
     * initialisation ensures INSTANCE is built once even under concurrent first calls.
     */
    private static final class InstanceHolder {
        static final IoTaskScheduler INSTANCE = new IoTaskScheduler();
    }
}
