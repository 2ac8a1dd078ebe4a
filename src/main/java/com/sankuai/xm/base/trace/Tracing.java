/*
 * Static pass-throughs to TraceManager's per-thread stack: current and currentTraceInfo read the
 * top trace, begin and attach push one, end and detach remove it.
 */
package com.sankuai.xm.base.trace;

/**
 * Carries the active trace of this thread to tasks run elsewhere.
 */
public class Tracing {
    public static TraceInfo current() {
        return TraceManager.capture();
    }

    public static TraceInfo currentTraceInfo() {
        return TraceManager.capture();
    }

    public static void begin(TraceInfo info) {
        TraceManager.begin(info);
    }

    public static void end(TraceInfo info) {
        TraceManager.end(info);
    }

    public static void attach(TraceInfo info) {
        TraceManager.begin(info);
    }

    public static void detach(TraceInfo info) {
        TraceManager.end(info);
    }
}
