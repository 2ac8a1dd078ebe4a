/*
 * Offers one DownloadListener whose five callbacks each post a Runnable to the main looper, where
 * the matching method of the task's own listener is called with the same arguments. Because the
 * Handler runs posts in order, events for a task arrive on the main thread in the order they were
 * posted.
 */
package com.dianping.starman.dispatcher;

import android.os.Handler;
import android.os.Looper;

import com.dianping.starman.DownloadTask;
import com.dianping.starman.listener.DownloadListener;

/**
 * Passes session events to each task's own listener on the main thread.
 */
public class DispatchQueue {
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final DownloadListener callback = new DownloadListener() {
        @Override
        public void onStart(final DownloadTask task) {
            post(task, new Call() {
                public void run(DownloadListener l) {
                    l.onStart(task);
                }
            });
        }

        @Override
        public void onProgress(final DownloadTask task, final long downloadedBytes, final long totalBytes) {
            post(task, new Call() {
                public void run(DownloadListener l) {
                    l.onProgress(task, downloadedBytes, totalBytes);
                }
            });
        }

        @Override
        public void onFinish(final DownloadTask task) {
            post(task, new Call() {
                public void run(DownloadListener l) {
                    l.onFinish(task);
                }
            });
        }

        @Override
        public void onFail(final DownloadTask task) {
            post(task, new Call() {
                public void run(DownloadListener l) {
                    l.onFail(task);
                }
            });
        }

        @Override
        public void onCancel(final DownloadTask task) {
            post(task, new Call() {
                public void run(DownloadListener l) {
                    l.onCancel(task);
                }
            });
        }
    };

    /**
     * Lets each callback pass its own method call to post without repeating the Handler code.
     */
    private interface Call {
        void run(DownloadListener listener);
    }

    private void post(final DownloadTask task, final Call call) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The listener is read when the post runs, not when the event was sent, so a
                // listener set or cleared in between is the one that counts; with none, the event
                // is dropped.
                DownloadListener listener = task.getListener();
                if (listener != null) {
                    call.run(listener);
                }
            }
        });
    }

    public DownloadListener getCallback() {
        return callback;
    }
}
