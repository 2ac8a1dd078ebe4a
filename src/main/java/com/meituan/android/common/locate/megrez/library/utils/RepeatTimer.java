/*
 * Runs a task repeatedly on a Handler's looper thread, either with no end or for a set number of
 * runs. Each delivered message with what 1 runs the task and then schedules the next message, so a
 * run starts only after the previous one has finished. The running flag and the pending message
 * together decide whether another run follows.
 */
package com.meituan.android.common.locate.megrez.library.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class RepeatTimer {
    private long intervalMillis;
    private Handler handler;
    private Runnable task;
    private long repeatLimit = 0;
    private long executedCount = 0;
    private boolean repeating = false;
    private boolean running = false;

    public RepeatTimer() {
        // The calling thread must already have a Looper, because myLooper returns null otherwise.
        this(Looper.myLooper());
    }

    public RepeatTimer(Looper looper) {
        this.handler = new Handler(looper) {
            @Override
            public void handleMessage(Message message) {
                int what = message.what;
                if (what != 1) {
                    return;
                }
                // A task that throws, or a task that was never set, is only logged, and the timer
                // keeps going.
                try {
                    RepeatTimer.this.task.run();
                } catch (Throwable th) {
                    MegrezLog.log(th.getMessage());
                }
                RepeatTimer.this.scheduleNext();
            }
        };
    }

    public RepeatTimer setTask(Runnable runnable) {
        this.task = runnable;
        return this;
    }

    public RepeatTimer setInterval(long interval) {
        this.intervalMillis = interval;
        return this;
    }

    /**
     * Resets the run count; once this is called, every later run counts toward the limit.
     */
    public RepeatTimer setRepeatLimit(long limit) {
        this.repeatLimit = limit;
        this.repeating = true;
        this.executedCount = 0L;
        return this;
    }

    public void stop() {
        this.running = false;
        // Clearing running means a stop called from inside the task also blocks the reschedule in
        // scheduleNext.
        this.handler.removeMessages(1);
    }

    public void start() {
        this.running = true;
        // The first run waits a full interval.
        startDelayed(this.intervalMillis);
    }

    public void startDelayed(long delayMillis) {
        this.running = true;
        // Removing any pending message keeps only one run queued.
        if (this.handler.hasMessages(1)) {
            this.handler.removeMessages(1);
        }
        this.handler.sendEmptyMessageDelayed(1, delayMillis);
    }

    public void startNow() {
        this.running = true;
        if (this.handler.hasMessages(1)) {
            this.handler.removeMessages(1);
        }
        this.handler.sendEmptyMessageDelayed(1, 0L);
    }

    private void scheduleNext() {
        // With a limit of 3 the count goes 1, 2, 3 and the timer stops after the third run; a
        // limit of 0 still allows one run.
        if (this.repeating && (this.executedCount = this.executedCount + 1) >= this.repeatLimit) {
            stop();
        } else if (this.running) {
            this.handler.sendEmptyMessageDelayed(1, this.intervalMillis);
        }
    }
}
