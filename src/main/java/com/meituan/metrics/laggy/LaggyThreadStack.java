package com.meituan.metrics.laggy;

import java.util.Collection;

/** One snapshot of a laggy thread: when it was taken, its stack and the pending SharedPreferences work. */
public class LaggyThreadStack {
    public long ts;
    public StackTraceElement[] stackTrace;
    public Collection<?> pendingWorkFinishers;
}
