package com.meituan.android.common.holmes.trace;

import java.util.concurrent.ArrayBlockingQueue;

/** The bounded queue between trace() callers and the trace producer thread. */
public class TraceQueue<E> extends ArrayBlockingQueue<E> {
    public TraceQueue(int capacity) {
        super(capacity);
    }
}
