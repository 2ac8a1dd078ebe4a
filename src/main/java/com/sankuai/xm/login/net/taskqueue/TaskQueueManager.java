package com.sankuai.xm.login.net.taskqueue;

import com.sankuai.xm.base.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base class of task queue managers.
 *
 */
public abstract class TaskQueueManager {

	/**
	 * Interface for queue manager listening.
	 *
	 */
	public interface Listener {

	}

	public class QueueHandle {
		public Object data;
		private long taskId = -1;// associated task id, -1 for none
	}

	private final Object lock = new Object();// lock for queues

	protected static ScheduledTaskQueue activeQueue;

	private Map<String, QueueHandle> queues = new HashMap<String, QueueHandle>();

	private List<Listener> listeners = new ArrayList<Listener>();

	/**
	 * Remove a queue from manager's queues.
	 *
	 * @param name  queue name
	 */
	public void removeQueue(String name) {
		// -1 means no task is tied to this queue.
		long taskId = -1;
		synchronized (lock) {
			if (queues.containsKey(name)) {
				QueueHandle item = queues.get(name);
				taskId = item.taskId;
			}
			queues.remove(name);
		}
		// Cancel runs outside the manager lock, so that lock is never held while the task queue's
		// lock is taken.
		if (taskId != -1) {
			activeQueue.cancel(taskId);
		}
	}

	/**
	 * Get a queue from manager's queues by its name, creating it if no such queue exists.
	 *
	 * @param name  name of queue
	 * @return the queue with given name
	 */
	public QueueHandle createQueue(String name) {
		synchronized (lock) {
			if (!queues.containsKey(name)) {
				queues.put(name, new QueueHandle());
			}
			return queues.get(name);
		}
	}

	/**
	 * Get a task queue from manager's queue by its name, if no such queue exists, null will be returned.
	 *
	 * @param name  name of queue
	 * @return a taskQueue with given name, otherwise null
	 */
	public QueueHandle getQueue(String name) {
		QueueHandle taskQueue = null;
		// A null or empty name always gives null without taking the lock.
		if (StringUtils.isEmpty(name))
			return null;

		synchronized (lock) {
			if (queues.containsKey(name)) {
				taskQueue = queues.get(name);
			}
		}
		return taskQueue;
	}

	/**
	 * Add a listener to listeners set.
	 *
	 * @param listener listener of TaskQueueManager events  listener to add
	 */
	public void addListener(Listener listener) {
		// This locks on the manager itself, not on the queue lock. Duplicate listeners are ignored
		// by equals.
		synchronized (this) {
			if (!listeners.contains(listener)) {
				listeners.add(listener);
			}
		}
	}
}
