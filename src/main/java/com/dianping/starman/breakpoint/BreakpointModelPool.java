/*
 * Shares one stack of cleared models across the process for reuse.
 */
package com.dianping.starman.breakpoint;

import java.util.ArrayDeque;

/**
 * Reuses up to 8 cleared models.
 */
public class BreakpointModelPool {
    private static final BreakpointModelPool INSTANCE = new BreakpointModelPool();
    private final ArrayDeque<BreakpointModel> free = new ArrayDeque<>();

    public static BreakpointModelPool getInstance() {
        return INSTANCE;
    }

    public synchronized BreakpointModel obtain() {
        BreakpointModel model = free.poll();
        return model != null ? model : new BreakpointModel();
    }

    public synchronized void recycle(BreakpointModel model) {
        // A model is cleared only when it is kept; past 8, or if it is already pooled, it is left
        // as is, and the contains check keeps one object from being handed out twice.
        if (model != null && free.size() < 8 && !free.contains(model)) {
            model.clear();
            free.push(model);
        }
    }
}
