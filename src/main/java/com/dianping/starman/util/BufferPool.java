/*
 * Pools byte arrays of one size; both methods lock the pool, so threads may share it.
 */
package com.dianping.starman.util;

import java.util.ArrayDeque;

/**
 * Reuses read buffers of a fixed size; at most 8 are kept.
 */
public class BufferPool {
    private final int size;
    private final ArrayDeque<byte[]> free = new ArrayDeque<>();

    public BufferPool(int size) {
        this.size = size;
    }

    public synchronized byte[] obtain(int length) {
        // With size 4096, obtain(100) may return a pooled 4096-byte array, while obtain(10000)
        // gets a new 10000-byte array that recycle will later refuse.
        byte[] buffer = length <= size ? free.poll() : null;
        return buffer != null ? buffer : new byte[Math.max(length, size)];
    }

    public synchronized void recycle(byte[] buffer) {
        if (buffer != null && buffer.length == size && free.size() < 8) {
            free.push(buffer);
        }
    }
}
