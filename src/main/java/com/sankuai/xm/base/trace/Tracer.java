package com.sankuai.xm.base.trace;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Trace calls of the SDK: begin(name, args) opens a trace on this thread, end closes it (null:
 * the current one); capture/current hand the active trace to another thread, which resumes or
 * attaches it and detaches it again. Listeners (the monitor's TraceProcessor) follow the traces.
 */
public class Tracer {
    private static final List<TraceListener> LISTENERS = new CopyOnWriteArrayList<>();

    /**
     * Told when a trace begins (begin with a name), ends and records an error.
     */
    public static void addListener(TraceListener listener) {
        LISTENERS.add(listener);
    }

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
        for (TraceListener listener : LISTENERS) {
            listener.onEnter(info);
        }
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
            for (TraceListener listener : LISTENERS) {
                listener.onExit(target);
            }
        }
    }

    public static void error(Throwable t) {
        TraceInfo info = TraceManager.capture();
        if (info != null) {
            info.addThrowable(t);
            for (TraceListener listener : LISTENERS) {
                listener.onError(info);
            }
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
