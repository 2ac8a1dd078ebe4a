package com.sankuai.xm.base.trace;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * The trace context of the current thread: capture takes the active TraceInfo (to hand to another
 * thread), begin makes one active there and end drops it again.
 */
public class TraceManager {
    private static final ThreadLocal<Deque<TraceInfo>> ACTIVE = new ThreadLocal<Deque<TraceInfo>>() {
        @Override
        protected Deque<TraceInfo> initialValue() {
            return new ArrayDeque<>();
        }
    };

    public static TraceInfo capture() {
        return ACTIVE.get().peek();
    }

    public static TraceInfo captureTraceInfo() {
        return capture();
    }

    public static TraceInfo captureTrace() {
        return capture();
    }

    public static void begin(TraceInfo traceInfo) {
        if (traceInfo != null) {
            ACTIVE.get().push(traceInfo);
        }
    }

    public static void restoreTraceInfo(TraceInfo traceInfo) {
        begin(traceInfo);
    }

    public static void resumeTrace(TraceInfo traceInfo) {
        begin(traceInfo);
    }

    public static void end(TraceInfo traceInfo) {
        Deque<TraceInfo> stack = ACTIVE.get();
        if (traceInfo == null) {
            return;
        }
        if (stack.peek() == traceInfo) {
            stack.pop();
        } else {
            stack.remove(traceInfo);
        }
    }

    public static void clearTraceInfo(TraceInfo traceInfo) {
        end(traceInfo);
    }

    public static void endTrace(TraceInfo traceInfo) {
        end(traceInfo);
    }

    /**
     * No value type has its own formatter, so TraceInfo prints values with toString.
     */
    public static ValueFormatter getFormatter(Class<?> type) {
        return null;
    }
}
