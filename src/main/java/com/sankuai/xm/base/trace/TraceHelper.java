package com.sankuai.xm.base.trace;

/**
 * begin captures the active trace; enter and exit run a task under it.
 */
public class TraceHelper {
    public static TraceInfo begin() {
        return TraceManager.capture();
    }

    public static void enter(TraceInfo info) {
        TraceManager.begin(info);
    }

    public static void exit(TraceInfo info) {
        TraceManager.end(info);
    }
}
