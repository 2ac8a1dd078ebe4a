/*
 * Keeps two task stores that share one lock and one id sequence: a FIFO queue for immediate tasks
 * and a priority queue of delayed tasks ordered by due time. start gets a worker from createWorker
 * and runs its process(this) on a new thread, moving state from 0 to 1 while it runs and to 2 once
 * it returns. submit and submitDelayed add entries under the lock and call wakeUp on the worker if
 * one exists. Subclasses take entries out through drainFifo and processDelayed. cancel either
 * removes a waiting entry or records its id so the subclass skips that entry when it meets it.
 */
package com.sankuai.xm.login.net.taskqueue;

import com.sankuai.xm.base.trace.TraceInfo;
import com.sankuai.xm.base.trace.TraceManager;
import com.sankuai.xm.extendwrapper.PlatformHelperWrapper;
import com.sankuai.xm.login.ImCoreLogger;
import com.sankuai.xm.login.net.taskqueue.base.TaskQueue;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.PriorityQueue;
import java.util.Queue;

@SuppressWarnings("unchecked")
public abstract class AbstractTaskQueue implements TaskQueue {

    private static int threadCounter = 0;

    protected final Object lock = new Object();

    /**
     * 0 means not started, 1 means the worker's process call is running, and 2 means it has
     * returned; start needs 0, and submissions are refused at 2.
     */
    protected int state = 0;

    /**
     * Holds the last id handed out; both queues draw from it, so ids begin at 1 and are unique
     * across them, leaving -1 free to signal refusal.
     */
    protected long sequence = 0;

    protected Queue<TaskEntry> fifoQueue = new LinkedList<TaskEntry>();

    //delayed task queue, ordered by due time
    protected PriorityQueue<TaskEntry> delayedQueue = new PriorityQueue<TaskEntry>();

    protected TaskQueueWorker currentTask;

    /**
     * Holds ids that cancel could not find in either queue, for example entries a subclass has
     * already copied into a local batch; they are removed when the worker skips that entry or on
     * reset.
     */
    private java.util.List<Long> cancelledIds = new ArrayList<Long>();

    public String getThreadName() {
        return "queue";
    }

    /**
     * Returns -1 if the state is not 0 or createWorker gives null; otherwise it starts the thread
     * and returns 0.
     */
    public int start() {
        if (getState() != 0) {
            return -1;
        }
        currentTask = createWorker();
        if (currentTask == null) {
            return -1;
        }
        threadCounter++;
        thread = PlatformHelperWrapper.getInstance().newThread(getThreadName(),
                new Runnable() {
                    // Captured when the Runnable is built on the calling thread, so the worker
                    // thread can resume that trace.
                    private TraceInfo traceInfo = TraceManager.captureTrace();

                    @Override
                    public void run() {
                        TraceManager.resumeTrace(traceInfo);
                        PlatformHelperWrapper.getInstance().setThreadPriority(thread, -19);
                        setState(1);
                        currentTask.process(AbstractTaskQueue.this);
                        setState(2);
                        TraceManager.endTrace(traceInfo);
                    }
                });
        thread.start();
        return 0;
    }

    public long submit(com.sankuai.xm.login.net.taskqueue.base.QueueTask task) {
        // Tasks may be submitted before start; they stay queued, and wakeUp is skipped while no
        // worker exists.
        if (task == null || getState() == 2) {
            return -1;
        }
        long taskId = enqueueFifo(task);
        if (taskId != -1 && currentTask != null) {
            currentTask.wakeUp();
        }
        return taskId;
    }

    public long submitDelayed(com.sankuai.xm.login.net.taskqueue.base.QueueTask task, long delay, boolean repeat) {
        if (task == null || getState() == 2) {
            return -1;
        }
        // Passing -1 makes scheduleTask take a fresh id from the sequence.
        long taskId = scheduleTask(task, delay, repeat, -1);
        if (taskId != -1 && currentTask != null) {
            currentTask.wakeUp();
        }
        return taskId;
    }

    public void cancel(long taskId) {
        if (taskId < 0) {
            return;
        }
        synchronized (lock) {
            // The id is recorded before the searches and dropped only if an entry was removed, so
            // an entry already out of both queues is still marked for skipping.
            cancelledIds.add(taskId);
            boolean removed = removeFifoById(taskId);
            if (!removed) {
                removed = removeDelayedById(taskId);
            }
            if (removed) {
                cancelledIds.remove(taskId);
            }
        }
    }

    public void reset() {
        clearAll();
    }

    synchronized protected int getState() {
        return state;
    }

    synchronized protected void setState(int stateCurrent) {
        state = stateCurrent;
    }

    /**
     * Checked under the lock because cancel may add ids from another thread while the worker reads
     * the list.
     */
    protected boolean isCancelled(TaskEntry entry) {
        if (entry == null) {
            return false;
        }
        boolean cancelled = false;
        synchronized (lock) {
            cancelled = cancelledIds.contains(entry.id);
        }
        return cancelled;
    }

    protected void clearCancelled(TaskEntry entry) {
        if (entry == null) {
            return;
        }
        synchronized (lock) {
            cancelledIds.remove(entry.id);
        }
    }

    /**
     * Exceptions are logged and not rethrown, so the subclass loop that calls this goes on to the
     * next entry.
     */
    protected void runTask(TaskEntry entry) {
        if (entry == null || entry.task == null) {
            return;
        }

        try {
            entry.task.execute();
        } catch (Exception e) {
            ImCoreLogger.logExceptionWithMessage(e, "AbstractQueue::runTask:: exception: " + e.getMessage());
        }
    }

    /**
     * An id of -1 draws the next sequence value; any other id is reused as given and leaves the
     * sequence unchanged, which is how a repeating task keeps its id.
     */
    protected long scheduleTask(com.sankuai.xm.login.net.taskqueue.base.QueueTask task, long delay, boolean repeat, long id) {
        if (task == null) {
            return -1;
        }
        synchronized (lock) {
            if (id == -1) {
                id = sequence + 1;
                sequence = id;
            }
            TaskEntry entry = new TaskEntry(task, delay, repeat, id);
            delayedQueue.add(entry);
            return id;
        }
    }

    private Thread thread;

    /**
     * Entries get delay 0, so their due time equals their creation time.
     */
    protected long enqueueFifo(com.sankuai.xm.login.net.taskqueue.base.QueueTask task) {
        if (task == null) {
            return -1;
        }
        synchronized (lock) {
            long id = sequence + 1;
            sequence = id;
            TaskEntry entry = new TaskEntry(
                    task,
                    0,
                    false,
                    id);
            fifoQueue.add(entry);
            return id;
        }
    }

    public abstract void drainFifo();

    public abstract long processDelayed();

    protected boolean removeFifoById(long id) {
        synchronized (lock) {
            Iterator<TaskEntry> it = fifoQueue.iterator();
            while (it.hasNext()) {
                TaskEntry entry = it.next();
                if (entry != null && entry.id == id) {
                    it.remove();
                    return true;
                }
            }
            return false;
        }
    }

    protected boolean removeDelayedById(long id) {
        synchronized (lock) {
            Iterator<TaskEntry> it = delayedQueue.iterator();
            while (it.hasNext()) {
                TaskEntry entry = it.next();
                if (entry != null && entry.id == id) {
                    it.remove();
                    return true;
                }
            }
            return false;
        }
    }

    protected abstract TaskQueueWorker createWorker();

    /**
     * Also empties the cancelled ids, since no queued entry is left for them to match.
     */
    private boolean clearAll() {
        synchronized (lock) {
            fifoQueue.clear();
            delayedQueue.clear();
            cancelledIds.clear();
            return true;
        }
    }

    /**
     * Ordered by due time, so the earliest due entry is at the head of delayedQueue; equal due
     * times compare as 0, and PriorityQueue keeps no fixed order among them.
     */
    protected static class TaskEntry implements Comparable {
        private com.sankuai.xm.login.net.taskqueue.base.QueueTask task;
        private long delay;
        private boolean repeat;
        private long id;
        private long createdAt;

        @Override
        public int compareTo(Object obj) {
            return compareDueTime((TaskEntry) obj);
        }

        public TaskEntry(com.sankuai.xm.login.net.taskqueue.base.QueueTask task, long delay, boolean repeat, long id) {
            this.task = task;
            this.delay = delay;
            this.repeat = repeat;
            this.id = id;
            // The clock is read at construction, so a rescheduled repeat counts its delay from the
            // moment it is rescheduled, not from its first due time.
            this.createdAt = TaskClock.now();
        }

        public int compareDueTime(TaskEntry e) {
            long dueTime = this.getDueTime();
            long dueTimeCompared = e.getDueTime();
            if (dueTimeCompared < dueTime) {
                return 1;
            } else if (dueTimeCompared == dueTime) {
                return 0;
            }
            return -1;
        }

        public long getDueTime() {
            // A delay of Long.MAX_VALUE is returned as is because createdAt + delay would overflow
            // to a negative value and make the entry due at once; this way it sorts last.
            if (delay == Long.MAX_VALUE) {
                return delay;
            }
            return createdAt + delay;
        }

        public boolean isRepeat() {
            return repeat;
        }

        public com.sankuai.xm.login.net.taskqueue.base.QueueTask getTask() {
            return task;
        }

        public long getDelay() {
            return delay;
        }

        public long getId() {
            return id;
        }
    }
}
