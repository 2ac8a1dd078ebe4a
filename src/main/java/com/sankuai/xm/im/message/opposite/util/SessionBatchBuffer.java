/*
 * Collects lists of items per session and hands them to a subclass in one batch after a fixed
 * delay. addItems appends under the object lock and arms at most one TimerTask on a Timer created
 * on first use. When the task fires on the timer thread, flush disarms it, moves the whole map
 * out, and passes it to dispatchItems without holding the lock. It then rearms if items arrived in
 * the meantime. For example, with a 500 ms delay, items added at 0 ms and 200 ms for one session
 * reach dispatchItems together at about 500 ms.
 */
package com.sankuai.xm.im.message.opposite.util;

import com.sankuai.xm.base.trace.TraceInfo;
import com.sankuai.xm.base.trace.TraceManager;
import com.sankuai.xm.im.session.SessionId;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Collects items per session and hands them over in batches after a delay.
 */
public abstract class SessionBatchBuffer<S> {
    /**
     * Holds only items that have not been dispatched yet; drainItems empties it on every flush, so
     * lookups here never see items that were already delivered.
     */
    private HashMap<SessionId, List<S>> itemsBySession = new HashMap();
    private long delayMillis;
    private Timer timer;
    private TimerTask flushTask;

    protected SessionBatchBuffer(long delayMillis) {
        this.delayMillis = delayMillis;
        this.timer = null;
        this.flushTask = null;
    }

    public void addItems(SessionId sessionId, List<S> items) {
        this.storeItems(sessionId, items);
        this.scheduleFlush();
    }

    /**
     * Returns the entries of itemList not already waiting for this session, compared with equals.
     * When either argument is null or the session has nothing pending, the given list itself is
     * returned rather than a copy.
     */
    public synchronized List<S> filterNewItems(SessionId sessionId, List<S> itemList) {
        if (sessionId != null && itemList != null && this.itemsBySession.containsKey(sessionId)) {
            List<S> storedList = this.itemsBySession.get(sessionId);
            List<S> newItemList = new ArrayList();

            for (S item : itemList) {
                if (!storedList.contains(item)) {
                    newItemList.add(item);
                }
            }

            return newItemList;
        } else {
            return itemList;
        }
    }

    /**
     * Copies the items into the session's list, creating that list on first use, so later changes
     * to the caller's list don't alter what gets dispatched.
     */
    private synchronized void storeItems(SessionId sessionId, List<S> items) {
        if (sessionId != null && items != null) {
            if (this.itemsBySession.containsKey(sessionId)) {
                ((List) this.itemsBySession.get(sessionId)).addAll(items);
            } else {
                List<S> newItems = new ArrayList();
                newItems.addAll(items);
                this.itemsBySession.put(sessionId, newItems);
            }

        }
    }

    private synchronized boolean hasPending() {
        for (SessionId sessionId : this.itemsBySession.keySet()) {
            List<S> items = (List) this.itemsBySession.get(sessionId);
            if (items != null && items.size() > 0) {
                return true;
            }
        }

        return false;
    }

    /**
     * Hands over the session lists themselves in a new map and clears the shared one, so items
     * added after this point start fresh lists and go into the next batch.
     */
    private synchronized Map<SessionId, List<S>> drainItems() {
        HashMap<SessionId, List<S>> oldItems = new HashMap();
        if (this.itemsBySession != null) {
            oldItems.putAll(this.itemsBySession);
            this.itemsBySession.clear();
        }

        return oldItems;
    }

    private void flush() {
        // Clearing flushTask first lets an addItems call made during dispatch arm a new task
        // instead of relying on the one now running.
        this.cancelFlush();
        Map<SessionId, List<S>> oldItems = this.drainItems();
        this.dispatchItems(oldItems);
        // Catches items stored while dispatchItems ran; if such a call already armed a task,
        // scheduleFlush leaves that task in place.
        if (this.hasPending()) {
            this.scheduleFlush();
        }

    }

    private synchronized void scheduleFlush() {
        if (this.flushTask == null) {
            if (this.timer == null) {
                this.timer = new Timer();
            }

            this.flushTask = new TimerTask() {
                // Captured when the flush is armed, so the timer thread runs flush under the trace
                // of the addItems call that started the batch.
                private TraceInfo traceInfo = TraceManager.capture();

                public void run() {
                    TraceManager.begin(this.traceInfo);
                    SessionBatchBuffer.this.flush();
                    TraceManager.end(this.traceInfo);
                }
            };
            // One-shot: flushTask stays set until flush clears it through cancelFlush, so further
            // addItems calls until then only append.
            this.timer.schedule(this.flushTask, this.delayMillis);
        }

    }

    private synchronized void cancelFlush() {
        if (this.flushTask != null) {
            this.flushTask.cancel();
            this.flushTask = null;
        }

    }

    protected abstract void dispatchItems(Map<SessionId, List<S>> batches);
}
