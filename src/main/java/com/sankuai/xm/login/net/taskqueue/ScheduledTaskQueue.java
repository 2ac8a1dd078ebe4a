/*
 * Runs tasks for a worker and reports when the next delayed task is due. drainFifo copies the
 * shared FIFO out under the lock, clears it, and runs the copied entries outside the lock.
 * processDelayed moves every due delayed entry out in one locked pass, runs them, and reschedules
 * repeating ones. Both methods skip cancelled entries and clear them.
 */
package com.sankuai.xm.login.net.taskqueue;

import java.util.LinkedList;
import java.util.Queue;

public class ScheduledTaskQueue extends AbstractTaskQueue {

    @Override
    public void drainFifo() {
        Queue<TaskEntry> localQueue = new LinkedList<TaskEntry>();
        TaskEntry current;
        synchronized (lock) {
            // Snapshot and clear together, so tasks added while this batch runs wait for the next
            // drain.
            localQueue.addAll(fifoQueue);
            fifoQueue.clear();
        }
        while (true) {
            synchronized (lock) {
                if (localQueue.isEmpty()) {
                    return;
                }
                current = localQueue.poll();
            }
            if (current == null) {
                continue;
            }
            if (isCancelled(current)) {
                clearCancelled(current);
                continue;
            }
            // Runs without holding lock, so a task can enqueue more work without blocking on the
            // lock.
            runTask(current);
        }
    }

    @Override
    public long processDelayed() {
        Queue<TaskEntry> localQueue = collectDueTasks();
        while (!localQueue.isEmpty()) {
            TaskEntry current = localQueue.poll();
            if (current == null) {
                continue;
            }
            if (isCancelled(current)) {
                clearCancelled(current);
                continue;
            }
            runTask(current);
            if (current.isRepeat()) {
                // Rescheduled under the same id, counting its delay from now.
                scheduleTask(current.getTask(), current.getDelay(), current.isRepeat(), current.getId());
            }
        }
        return nextDelay();
    }

    @Override
    protected TaskQueueWorker createWorker() {

        return new DefaultTaskQueueWorker();
    }

    /**
     * Moves all due delayed tasks into a local queue, never runs tasks.
     */
    private Queue<TaskEntry> collectDueTasks() {
        Queue<TaskEntry> localQueue = new LinkedList<TaskEntry>();
        long timeNow = TaskClock.now();
        TaskEntry current;
        synchronized (lock) {
            while (true) {
                if (delayedQueue == null || delayedQueue.isEmpty()) {
                    return localQueue;
                } else if ((current = delayedQueue.peek()) == null
                        || current.getDueTime() <= timeNow) {
                    TaskEntry task = delayedQueue.poll();
                    if (task != null) {
                        localQueue.add(task);
                    }
                    continue;
                }
                return localQueue;
            }
        }
    }

    private long nextDelay() {
        synchronized (lock) {
            if (delayedQueue == null || delayedQueue.isEmpty()) {
                // Fixed large value returned when no delayed task is pending.
                return 100000000999L;
            }
            long currentTime = TaskClock.now();

            TaskEntry next = delayedQueue.peek();
            if (next == null) {
                return 100000000999L;
            }
            long nextDue = next.getDueTime();
            // Due 1500 at now 1200 gives 300; an overdue task gives 0.
            return nextDue > currentTime ? nextDue - currentTime : 0;
        }
    }
}
