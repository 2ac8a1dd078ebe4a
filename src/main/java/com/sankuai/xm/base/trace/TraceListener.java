/*
 * Receives a call's TraceInfo on entry, on exit and on error.
 */
package com.sankuai.xm.base.trace;

/**
 * Trace Listener
 */
public interface TraceListener {
    void onEnter(TraceInfo traceInfo);

    void onExit(TraceInfo traceInfo);

    void onError(TraceInfo traceInfo);
}
