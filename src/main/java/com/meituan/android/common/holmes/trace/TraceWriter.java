/*
 * Runs one "Trace-Consumer" thread that drains TraceBatch items. Each batch's logs are inserted
 * with TraceDBManager.insertLogs; then a type 2 batch calls TraceManager.release and a type 3
 * batch runs runQuery with its task id. enqueue adds a batch and wakes the consumer, which waits
 * on lock when the queue is empty. consumerWaiting records that wait so notify is sent only when
 * needed.
 */
package com.meituan.android.common.holmes.trace;

import android.os.Process;

import com.meituan.android.common.holmes.Holmes;
import com.meituan.android.common.holmes.bean.TraceLog;
import com.meituan.android.common.holmes.db.TraceDBManager;

import java.util.Collection;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;

public class TraceWriter {

    private volatile ConcurrentLinkedQueue<TraceBatch> queue = new ConcurrentLinkedQueue<>();

    private final Object lock = new Object();

    private AtomicBoolean consumerWaiting = new AtomicBoolean(false);

    public TraceWriter() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                for (; ; ) {
                    if (queue.isEmpty()) {
                        synchronized (lock) {
                            try {
                                if (Holmes.isDebug()) {
                                    System.out.println("[holmes -- Consumer] 没活干了，休息一会 ^-^ ");
                                }
                                consumerWaiting.set(true);
                                // Rechecked after setting the flag: an enqueue that missed the
                                // flag is seen here, and a later notify needs the lock, which wait
                                // releases, so no wake-up is lost.
                                if (queue.isEmpty()) {
                                    lock.wait();
                                }
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // clear() wakes a waiting consumer so it reaches this check after
                    // setEnabled(false) stops the recorder.
                    if (!TraceManager.getInstance().isEnabled()){
                        break;
                    }

                    // Can be null after a wake-up with an empty queue, for example from clear.
                    TraceBatch batch = queue.poll();
                    if (batch != null) {
                        Collection<TraceLog> logs = batch.getLogs();
                        // 将日志提交到DB进行存储
                        TraceDBManager.getInstance().insertLogs(logs);
                        // Task handling runs after the batch's logs are inserted, so a type 3
                        // query follows that insert.
                        switch (batch.getTaskType()) {
                            case 2:
                                TraceManager.getInstance().release();
                                break;
                            case 3:
                                TraceDBManager.getInstance().runQuery(batch.getTaskId());
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
        }, "Trace-Consumer").start();

    }


    public void enqueue(Collection<TraceLog> logs, TraceLog taskLog) {
        // The collection is kept by reference, not copied.
        TraceBatch batch = new TraceBatch(logs);
        if (taskLog != null) {
            batch.setTaskType(taskLog.taskType);
            batch.setTaskId(taskLog.taskId);
        }
        queue.offer(batch);
        wakeConsumer();
    }

    public void clear() {
        // Drops every batch not yet written.
        queue.clear();
        wakeConsumer();
    }

    private void wakeConsumer() {
        // Only the caller that flips the flag from true to false notifies, so each wait gets one
        // notify.
        if (consumerWaiting.compareAndSet(true, false)) {
            synchronized (lock) {
                lock.notify();
                if (Holmes.isDebug()) {
                    System.out.println("[holmes -- Consumer] 别懒了，来活了....");
                }
            }
        }
    }

    public static class TraceBatch {

        /**
         * Defaults to zero, which the consumer's switch treats as no task.
         */
        private int taskType;
        private int taskId;

        private Collection<TraceLog> logs;

        public TraceBatch(Collection<TraceLog> logs) {
            this.logs = logs;
        }

        public Collection<TraceLog> getLogs() {
            return logs;
        }

        public void setTaskType(int taskType) {
            this.taskType = taskType;
        }

        public int getTaskType() {
            return taskType;
        }

        public void setTaskId(int taskId) {
            this.taskId = taskId;
        }

        public int getTaskId() {
            return taskId;
        }
    }


}
