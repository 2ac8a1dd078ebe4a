package com.meituan.android.common.holmes.bean;

/** One traced method call (or, with taskType &gt; 0, a task marker for the trace recorder). */
public class TraceLog {
    public long seq;
    public String methodNumber;
    public String methodName;
    public int pid;
    public long threadId;
    public String threadName;
    public long time;
    public String tag;
    public transient int taskType;
    public transient int taskId;

    public TraceLog(String methodNumber, String methodName, int pid, long threadId, String threadName) {
        this.methodNumber = methodNumber;
        this.methodName = methodName;
        this.pid = pid;
        this.threadId = threadId;
        this.threadName = threadName;
    }

    public TraceLog(long seq, String methodNumber, int pid, long threadId, String threadName, String methodName, long time) {
        this(methodNumber, methodName, pid, threadId, threadName);
        this.seq = seq;
        this.time = time;
    }
}
