/*
 * Runs tasks either on the executor a subclass supplies or on one pool per task type. getPool
 * creates a type's pool on first use through createScheduledPool and keeps it in a map guarded by
 * the map's own lock. Later calls for the same type can only grow that pool's core size. A
 * subclass must set the executor field before any untyped execute, post or delayed call.
 */
package com.sankuai.xm.threadpool;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Task scheduler: untyped tasks run on the shared executor; each task type gets its own pool
 * (one thread unless a size is given), so tasks of one type run in submission order.
 */
public abstract class SchedulerBase {
    protected ScheduledExecutorService executor;
    private final Map<Integer, ScheduledThreadPoolExecutor> typePools = new HashMap<>();

    public String getThreadName(int type) {
        return "task_" + type;
    }

    public abstract String getPoolName(int type);

    protected abstract ScheduledThreadPoolExecutor createScheduledPool(String poolName, int size, ThreadFactory tf);

    protected ScheduledThreadPoolExecutor getPool(int type, int size) {
        synchronized (typePools) {
            ScheduledThreadPoolExecutor pool = typePools.get(type);
            if (pool == null) {
                // Threads get the name ThreadPools.threadName returns for task_<type>, followed by
                // #0, #1 and so on, with one counter per pool; they are daemon threads, so they do
                // not keep the JVM alive.
                final String threadName = ThreadPools.threadName(getThreadName(type));
                final AtomicInteger count = new AtomicInteger();
                pool = createScheduledPool(getPoolName(type), size, new ThreadFactory() {
                    @Override
                    public Thread newThread(Runnable r) {
                        Thread thread = new Thread(r, threadName + "#" + count.getAndIncrement());
                        thread.setDaemon(true);
                        return thread;
                    }
                });
                typePools.put(type, pool);
            } else if (size > pool.getCorePoolSize()) {
                pool.setCorePoolSize(size);
            }
            return pool;
        }
    }

    public void execute(Runnable task) {
        executor.execute(task);
    }

    public void post(Runnable task) {
        executor.execute(task);
    }

    public void execute(int type, Runnable task) {
        getPool(type, 1).execute(task);
    }

    public void post(int type, Runnable task) {
        getPool(type, 1).execute(task);
    }

    public void schedule(int type, Runnable task) {
        getPool(type, 1).execute(task);
    }

    public void schedule(int type, int poolSize, Runnable task) {
        getPool(type, poolSize).execute(task);
    }

    /**
     * The delay is counted from this call, and a scheduled pool runs delayed tasks by due time, so
     * a task scheduled later with a shorter delay can run before an earlier one.
     */
    public void schedule(int type, Runnable task, long delayMillis) {
        getPool(type, 1).schedule(task, delayMillis, TimeUnit.MILLISECONDS);
    }

    public void executeDelayed(Runnable task, long delayMillis) {
        executor.schedule(task, delayMillis, TimeUnit.MILLISECONDS);
    }

    public void postDelayed(Runnable task, long delayMillis) {
        executor.schedule(task, delayMillis, TimeUnit.MILLISECONDS);
    }
}
