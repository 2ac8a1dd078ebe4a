package com.meituan.metrics.util.thread;

/** Work for the metrics thread; a failing task never stops the thread. */
public abstract class ThreadTask implements Runnable {

    @Override
    public void run() {
        try {
            doTask();
        } catch (Throwable e) {
        }
    }

    public void doTask() {
    }
}
