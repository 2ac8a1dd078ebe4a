/*
 * Singleton that holds traffic records keyed by integer and drops those older than half an hour on
 * a background HandlerThread. start() must run first, creating the thread unless traffic is
 * disabled in config; the next getInstance() call then builds the handler on that thread's looper
 * and registers for app foreground and background events. Going to background sends a clear
 * message and schedules the cleanup task after the expiry delay, while returning to foreground
 * cancels that pending run and runs the cleanup at once.
 */
package com.meituan.metrics.traffic;

import android.os.HandlerThread;

import com.meituan.metrics.MetricsApp;
import com.meituan.metrics.lifecycle.ActivityLifecycleMonitor;
import com.meituan.metrics.lifecycle.AppStateListener;
import com.meituan.metrics.util.TimeUtil;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class TrafficManager implements AppStateListener {
    private static final AtomicInteger sCounter = new AtomicInteger(0);

    /**
     * Read by the cleanup task on the handler thread, so a concurrent map is used.
     */
    private final ConcurrentHashMap<Integer, TrafficRecord> records =
            new ConcurrentHashMap<>();
    private final List<Object> pending = new ArrayList<>();

    private TrafficHandler handler;
    private HandlerThread thread;
    /**
     * Set only by start(); getInstance reads it to decide whether the handler can be built yet.
     */
    private boolean started = false;

    private static volatile TrafficManager sInstance;

    private TrafficManager() {

    }

    public void start() {
        if (!MetricsApp.getInstance().getConfig().isTrafficDisabled()) {
            // 这里只创建线程，Handler 在 getInstance 时再初始化
            thread = new HandlerThread("metrics traffic processor");
            thread.start();
            started = true;
        }
    }

    public void initHandler() {
        // Needs thread from start(); getLooper waits until the thread's looper is ready.
        handler = new TrafficHandler(thread.getLooper());
        ActivityLifecycleMonitor.getInstance().addStateListener(this);
        initialized = true;
    }

    public static TrafficManager getInstance() {
        if (sInstance == null) {
            synchronized (TrafficManager.class) {
                if (sInstance == null) {
                    sInstance = new TrafficManager();
                }
            }
        }
        // Checked on every call so the handler is built lazily once start() has run; initialized
        // is rechecked under the lock so the handler and listener are set up once.
        if (!sInstance.initialized && sInstance.started) {
            synchronized (TrafficManager.class) {
                if (!sInstance.initialized) {
                    sInstance.initHandler();
                }
            }
        }
        return sInstance;
    }

    /**
     * volatile so the unlocked read in getInstance sees the write made in initHandler.
     */
    private volatile boolean initialized = false;
    private static final long EXPIRE_DELAY = 30 * 60 * 1000; //过期时间，半小时
    private static final int MSG_CLEAR_EXPIRED = 1001;
    private Runnable cleanupTask = new Runnable() {
        @Override
        public void run() {
            long now = TimeUtil.now();
            ArrayList<Integer> needExpired = new ArrayList<>();
            for (Integer key : ((AbstractMap<Integer, TrafficRecord>) records).keySet()) {
                TrafficRecord record = records.get(key);
                // With EXPIRE_DELAY at 1,800,000 ms, a record stamped at 10:00 is dropped by any
                // run from 10:30 on.
                if (record != null && now - record.timestamp >= EXPIRE_DELAY) {
                    needExpired.add(key);
                }
            }
            // Keys are gathered first and removed in a second pass, after the key loop has
            // finished.
            for (Integer key : needExpired) {
                records.remove(key);
            }
        }
    };

    public void scheduleCleanup() {
        // handler stays null while traffic is disabled or before getInstance has initialized it,
        // so nothing is scheduled then.
        if (handler != null) {
            handler.obtainMessage(MSG_CLEAR_EXPIRED).sendToTarget();
            handler.postDelayed(cleanupTask, EXPIRE_DELAY);
        }
    }

    @Override
    public void onForeground() {
        if (handler != null) {
            // Drops the delayed run left by an earlier background call so it does not also fire
            // later.
            handler.removeCallbacks(cleanupTask);
            handler.post(cleanupTask);
        }
    }

    @Override
    public void onBackground() {
        scheduleCleanup();
    }
}
