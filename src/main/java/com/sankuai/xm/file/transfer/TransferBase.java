/*
 * Keeps a registry of transfer tasks keyed by a string id, plus a list of listeners, and acts
 * itself as a listener that forwards each state, progress and error callback to every registered
 * listener. Changes to the registry and the listener list are synchronized on the instance.
 * Callbacks copy the listener list under that lock and then call out without holding it. An error
 * callback also drops the task from the registry before listeners are told.
 */
package com.sankuai.xm.file.transfer;

import android.text.TextUtils;

import com.sankuai.xm.file.bean.TransferContext;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * TransferListener的默认实现
 */
public class TransferBase implements TransferListener {

    /**
     * Static, so the counter is shared by every instance rather than kept per manager; subclasses
     * read it and bump it to number requests.
     */
    protected static int sequence = 0;
    /**
     * Guarded by the instance lock in addListener and when callbacks take a copy of it.
     */
    protected List<TransferListener> listeners = new ArrayList<TransferListener>();
    /**
     * Concurrent map, so iterating keySet does not fail while another thread adds a task; keys are
     * the task ids the subclass builds.
     */
    protected Map<String, TransferTask> tasks = new ConcurrentHashMap<String, TransferTask>();

    public synchronized void addListener(TransferListener listener) {
        if (listener == null) {
            return;
        }
        // Duplicate registrations are ignored, so each listener gets one call per event.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized TransferContext getTransferContext(String taskId) {
        TransferContext context = null;
        if (!TextUtils.isEmpty(taskId)) {
            // Scans the keys with equals, which gives the same result as a direct get; an empty id
            // or an unknown id yields null.
            for (String key : tasks.keySet()) {
                if (key.equals(taskId)) {
                    TransferTask task = tasks.get(key);
                    context = task.getContext();
                    break;
                }
            }
        }
        return context;
    }

    /**
     * 添加任务到管理器
     */
    protected synchronized void putTask(String taskId, TransferTask task) {
        tasks.put(taskId, task);
    }

    /**
     * 从管理器中删除任务
     */
    protected synchronized void removeTask(String taskId) {
        // Stops after the first match; an unknown id leaves the map unchanged.
        for (String key : tasks.keySet()) {
            if (key.equals(taskId)) {
                tasks.remove(key);
                break;
            }
        }
    }

    /**
     * 判断对应任务在不在管理器
     */
    public synchronized boolean containsTask(String taskId) {
        boolean isContain = false;
        for (String key : tasks.keySet()) {
            if (key.equals(taskId)) {
                isContain = true;
                break;
            }
        }
        return isContain;
    }

    @Override
    public void onStateChanged(TransferContext context, int state) {
        List<TransferListener> copyList;
        synchronized (this) {
            // A snapshot is taken so that a listener calling addListener during the callback does
            // not change the list being iterated, and no listener runs while the lock is held.
            copyList = new ArrayList<TransferListener>();
            copyList.addAll(listeners);
        }
        for (TransferListener listener : copyList) {
            listener.onStateChanged(context, state);
        }
    }

    @Override
    public void onProgress(TransferContext context, double processed, double total) {
        List<TransferListener> copyList;
        synchronized (this) {
            copyList = new ArrayList<TransferListener>();
            copyList.addAll(listeners);
        }
        for (TransferListener listener : copyList) {
            listener.onProgress(context, processed, total);
        }
    }

    @Override
    public void onError(TransferContext context, int errorCode, String errorDesp) {
        List<TransferListener> copyList;
        synchronized (this) {
            copyList = new ArrayList<TransferListener>();
            copyList.addAll(listeners);
        }
        // The task is removed before listeners run, so a listener that starts the same transfer
        // again does not get the duplicate result.
        removeTask(context.getTaskId());
        for (TransferListener listener : copyList) {
            listener.onError(context, errorCode, errorDesp);
        }
    }
}
