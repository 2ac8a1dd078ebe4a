/*
 * Carries trace calls to storage. enqueueTrace and enqueueTask offer TraceLog items to a
 * TraceQueue of capacity 6000, and a "Trace-producer" thread takes them and calls dispatch while
 * tracing stays enabled. Ordinary logs get a sequence number and timestamp, are shown to
 * TraceFilter when the strategy enables it, and collect in buffer, which goes to TraceWriter once
 * it passes 600 entries. Any task log flushes the current buffer with the task attached. Type 4
 * also reports the last five buffered logs plus the task log at once.
 */
package com.meituan.android.common.holmes.trace;

import android.os.Process;

import com.meituan.android.common.holmes.Holmes;
import com.meituan.android.common.holmes.bean.TraceLog;
import com.meituan.android.common.holmes.db.TraceDatabase;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

public class TraceRecorder {

    /**
     * Static, so sequence numbers keep rising across recorder instances in the process.
     */
    private static AtomicLong sequence = new AtomicLong();

    private TraceQueue<TraceLog> queue;

    // 待处理的队列
    private List<TraceLog> buffer = null;
    /**
     * Scratch list for the type 4 report, cleared after each use.
     */
    private List<TraceLog> batch = null;

    private TraceFilter filter;

    private TraceWriter writer;

    public TraceRecorder() {
        queue = new TraceQueue<>(6000);
        buffer = new LinkedList<>();
        filter = new TraceFilter();
        writer = new TraceWriter();

        // The producer thread starts as soon as the recorder is built.
        startProducer();
    }

    private void startProducer() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                // The enabled flag is checked once per iteration, after the previous item is
                // handled.
                while (TraceManager.getInstance().isEnabled()) {
                    TraceLog log = null;
                    try {
                        log = queue.take();
                    } catch (Throwable e) {
                        // Passing false disables tracing, so the loop ends at its next check.
                        TraceManager.getInstance().onError(e, false);
                    }
                    if (log != null) {
                        dispatch(log);
                    }
                }
            }
        }, "Trace-producer").start();

    }


    /**
     * Synchronized with stop, which clears buffer under the same lock.
     */
    private synchronized void dispatch(TraceLog log) {
        if (log.taskType > 0) {
            if (log.taskType == 4) {
                if (batch == null) {
                    batch = new ArrayList<>();
                }
                int size = buffer.size();
                if (size > 0) {
                    // 获取最近的5条log
                    if (size > 5) {
                        // With 8 buffered logs this copies indices 3 to 7.
                        for (int i = size - 5; i < size; i++) {
                            batch.add(buffer.get(i));
                        }
                    } else {
                        batch.addAll(buffer);
                    }
                }
                log.seq = sequence.incrementAndGet();
                log.time = System.currentTimeMillis();

                batch.add(log);
                TraceManager.getInstance().report(log.tag, batch);
                batch.clear();
            }
            // 提交当前buffer，之后换用新的buffer
            submitWithTask(buffer, log);
            buffer = new LinkedList<>();
        } else {
            log.seq = sequence.incrementAndGet();
            log.time = System.currentTimeMillis();
            // The filter only observes logs; every ordinary log is still buffered.
            if (Holmes.getStrategy().isEnabled()) {
                filter.add(log);
            }
            buffer.add(log);
            // Flushes at 601 entries; the replacement list is presized to 600.
            if (buffer.size() > 600) {
                submitBuffer(buffer);
                buffer = new ArrayList<>(600);
            }
        }
    }


    private void submitBuffer(Collection<TraceLog> buffer) {
        writer.enqueue(buffer, null);
    }

    private void submitWithTask(Collection<TraceLog> buffer, TraceLog taskLog) {
        writer.enqueue(buffer, taskLog);
    }

    public Set<String> getBlacklist() {
        if (filter != null) {
            return filter.getBlacklist();
        }
        return null;
    }

    public void stop() {
        if (writer != null) {
            writer.clear();
        }
        synchronized (this) {
            if (buffer != null) {
                buffer.clear();
            }
        }
        if (filter != null) {
            filter.shutdown();
        }
        TraceDatabase.getInstance().close();
    }

    public boolean enqueueTaskType(int type) {
        return enqueueTask(-1, type);
    }

    /**
     * Returns the queue's offer result, so callers learn whether the task was accepted.
     */
    public boolean enqueueTask(int id, int type) {
        TraceLog log = new TraceLog("", "", -1, -1L, "");
        log.taskId = id;
        log.taskType = type;
        return queue.offer(log);
    }

    public boolean enqueueTrace(String tag, String methodNo, String methodName, Thread thread) {
        TraceLog log = new TraceLog(methodNo, methodName, android.os.Process.myPid(), thread.getId(), thread.getName());
        log.taskId = -1;
        log.taskType = 0;
        log.tag = tag;
        return queue.offer(log);
    }

}
