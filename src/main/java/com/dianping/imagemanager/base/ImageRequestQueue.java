/*
 * Runs load tasks on one process-wide pool of at most four daemon threads named dpimage-load-N.
 * The queue is unbounded, so a busy pool queues new tasks rather than rejecting them, and they
 * start in submission order as threads free up.
 */
package com.dianping.imagemanager.base;

import com.dianping.imagemanager.utils.ThreadUtils;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The worker pool that downloads and decodes images, four at a time, in the order asked.
 */
public class ImageRequestQueue {
    private final ThreadPoolExecutor executor = new ThreadPoolExecutor(4, 4, 30L, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>(), new ThreadUtils.NamedThreadFactory("dpimage-load"));

    /**
     * The instance is built on the first getInstance call, and class initialization ensures only
     * one is made even under concurrent first calls.
     */
    private static class InstanceHolder {
        static final ImageRequestQueue INSTANCE = new ImageRequestQueue();
    }

    private ImageRequestQueue() {
        // Lets even the four core threads exit after 30 idle seconds, so an idle app keeps no
        // loader threads.
        executor.allowCoreThreadTimeOut(true);
    }

    public static ImageRequestQueue getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public void add(Runnable task) {
        executor.execute(task);
    }
}
