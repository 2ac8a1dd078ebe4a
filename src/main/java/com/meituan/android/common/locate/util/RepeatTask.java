package com.meituan.android.common.locate.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

/**
 * Runs a task after its delay (or, without one, after its interval) and then every interval
 * until stopped; without an interval it runs once. The task runs on the given executor, else on
 * the main thread.
 */
public class RepeatTask {
    private static final Handler TIMER = new Handler(Looper.getMainLooper());

    private final Executor executor;
    private Runnable task;
    private long delay;
    private long interval;
    private volatile boolean running;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!running) {
                return;
            }
            if (interval > 0) {
                TIMER.postDelayed(this, interval);
            } else {
                running = false;
            }
            if (executor != null) {
                executor.execute(task);
            } else {
                task.run();
            }
        }
    };

    public RepeatTask() {
        this(null);
    }

    public RepeatTask(Executor executor) {
        this.executor = executor;
    }

    public RepeatTask setTask(Runnable task) {
        this.task = task;
        return this;
    }

    public RepeatTask setDelay(long delay) {
        this.delay = delay;
        return this;
    }

    /**
     * Takes effect from the next run.
     */
    public RepeatTask setInterval(long interval) {
        this.interval = interval;
        return this;
    }

    public synchronized void start() {
        if (!running) {
            running = true;
            TIMER.postDelayed(tick, delay > 0 ? delay : interval);
        }
    }

    public synchronized void stop() {
        running = false;
        TIMER.removeCallbacks(tick);
    }

    /**
     * Starts the wait again from now.
     */
    public synchronized void restart() {
        stop();
        start();
    }
}
