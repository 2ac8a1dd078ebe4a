package com.sankuai.xm.base.util;

import java.util.concurrent.atomic.AtomicLong;

public class IdUtils {
    private static final AtomicLong SEQ = new AtomicLong(System.currentTimeMillis() << 8);

    /**
     * A process-unique, increasing id (used as trace id of requests).
     */
    public static long nextId() {
        return SEQ.incrementAndGet();
    }
}
