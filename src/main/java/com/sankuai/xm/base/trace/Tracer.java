package com.sankuai.xm.base.trace;

/**
 * Trace calls of the SDK: begin(name, args) opens a trace on this thread, end closes it (null:
 * the current one); capture/current hand the active trace to another thread, which resumes or
 * attaches it and detaches it again.
 */
public class Tracer {
    public static TraceInfo begin(String name, Object[] args) {
        TraceInfo parent = TraceManager.capture();
        TraceInfo info = TraceInfo.TraceInfoBuilder.create()
                .setTraceId(parent != null ? parent.getTraceId() : String.valueOf(System.nanoTime()))
                .setName(name)
                .setArgs(args)
                .setAncestor(parent == null)
                .setEntryTime(System.currentTimeMillis())
                .build();
        TraceManager.begin(info);
        return info;
    }

    public static void begin(TraceInfo info) {
        TraceManager.begin(info);
    }

    public static void end(TraceInfo info) {
        TraceInfo target = info != null ? info : TraceManager.capture();
        if (target != null) {
            target.setExitTime(System.currentTimeMillis());
            target.setSuccess(target.getThrowables().isEmpty());
            TraceManager.end(target);
        }
    }

    public static void error(Throwable t) {
        TraceInfo info = TraceManager.capture();
        if (info != null) {
            info.addThrowable(t);
        }
    }

    public static TraceInfo capture() {
        return TraceManager.capture();
    }

    public static TraceInfo current() {
        return TraceManager.capture();
    }

    public static TraceInfo currentInfo() {
        return TraceManager.capture();
    }

    public static void resume(TraceInfo info) {
        TraceManager.begin(info);
    }

    public static void attach(TraceInfo info) {
        TraceManager.begin(info);
    }

    public static void detach(TraceInfo info) {
        TraceManager.end(info);
    }
}
