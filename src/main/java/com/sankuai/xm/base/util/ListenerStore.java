/*
 * Four collections share one lock: plain values, per-filter sets, sticky values and a broadcast
 * list. visit and visitOnce build a deduplicated snapshot under the lock and then walk it outside
 * the lock. visitFiltered reads only the per-filter sets.
 */
package com.sankuai.xm.base.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Values of one channel of the service registry. Plain and per-filter values stay until removed;
 * broadcast values are handed to the next visit only; sticky values survive visitOnce, which
 * consumes all the others.
 */
public class ListenerStore<T> {
    private final Set<T> values = new LinkedHashSet<>();
    /**
     * broadcast passes -1 to mean "no filter", so broadcasting never adds a -1 key.
     */
    private final Map<Short, Set<T>> filtered = new HashMap<>();
    private final Set<T> sticky = new LinkedHashSet<>();
    private final List<T> broadcasts = new ArrayList<>();

    public synchronized void put(T value) {
        if (value != null) {
            values.add(value);
        }
    }

    public synchronized void putFiltered(short filter, T value) {
        if (value != null) {
            Set<T> set = filtered.get(filter);
            if (set == null) {
                set = new LinkedHashSet<>();
                filtered.put(filter, set);
            }
            set.add(value);
        }
    }

    public synchronized void putSticky(T value) {
        if (value != null) {
            sticky.add(value);
        }
    }

    /**
     * Queues the value for the next visit or visitOnce only, without registering it under any
     * filter.
     */
    public void broadcast(T value) {
        broadcastFiltered((short) -1, value);
    }

    public synchronized void broadcastFiltered(short filter, T value) {
        if (value != null) {
            broadcasts.add(value);
            // A filtered broadcast also registers the value under its filter, where it stays until
            // removed or cleared by visitOnce. The broadcast copy is dropped after the next
            // snapshot. The nested lock is reentrant.
            if (filter != -1) {
                putFiltered(filter, value);
            }
        }
    }

    public synchronized void remove(T value) {
        values.remove(value);
        sticky.remove(value);
        broadcasts.remove(value);
        for (Set<T> set : filtered.values()) {
            set.remove(value);
        }
    }

    /**
     * Order is plain values, then sticky, then broadcasts, with duplicates skipped by a linear
     * contains check; per-filter sets are not included. Broadcasts are cleared on every snapshot,
     * and consume also clears plain and per-filter values but keeps sticky ones. Example: values
     * {a}, sticky {s}, broadcasts [a, b] give [a, s, b], and broadcasts ends up empty.
     */
    private synchronized List<T> snapshot(boolean consume) {
        List<T> list = new ArrayList<>(values);
        for (T t : sticky) {
            if (!list.contains(t)) {
                list.add(t);
            }
        }
        for (T t : broadcasts) {
            if (!list.contains(t)) {
                list.add(t);
            }
        }
        broadcasts.clear();
        if (consume) {
            values.clear();
            filtered.clear();
        }
        return list;
    }

    private static <T> void walk(List<T> list, CollectionUtils.Visitor<T> visitor) {
        for (T t : list) {
            // A visitor returning true stops the walk early.
            if (visitor.visit(t)) {
                break;
            }
        }
    }

    public void visit(CollectionUtils.Visitor<T> visitor) {
        walk(snapshot(false), visitor);
    }

    public void visitOnce(CollectionUtils.Visitor<T> visitor) {
        walk(snapshot(true), visitor);
    }

    /**
     * A value registered under several of the given filters is visited once, in the order of the
     * filters and then of insertion. The list is built under the lock but walked outside it.
     */
    public void visitFiltered(CollectionUtils.Visitor<T> visitor, short... filters) {
        List<T> list = new ArrayList<>();
        synchronized (this) {
            for (short f : filters) {
                Set<T> set = filtered.get(f);
                if (set != null) {
                    for (T t : set) {
                        if (!list.contains(t)) {
                            list.add(t);
                        }
                    }
                }
            }
        }
        walk(list, visitor);
    }
}
