package com.meituan.android.mtnb;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Bridge-wide state: listeners handed to another screen under a key, and the pool that runs the
 * commands' background work.
 */
public class MTNB {

    private static final Map<String, Object> listenerObjects = new ConcurrentHashMap<>();

    public static void addListenerObject(String key, Object listener) {
        if (key != null && listener != null) {
            listenerObjects.put(key, listener);
        }
    }

    /**
     * Each listener is handed out once: null for an unknown or already taken key.
     */
    public static Object getAndRemoveListenerObject(String key) {
        return key == null ? null : listenerObjects.remove(key);
    }

    public static class ThreadPool {
        private static final ThreadPool instance = new ThreadPool();
        private final ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable runnable) {
                Thread thread = new Thread(runnable, "mtnb");
                thread.setDaemon(true);
                return thread;
            }
        });

        public static ThreadPool getInstance() {
            return instance;
        }

        public void execute(Runnable runnable) {
            executor.execute(runnable);
        }
    }
}
