/*
 * Wraps one java.nio ByteBuffer and passes each call straight through; the byte-array constructor
 * wraps the array without copying, so writes through the buffer show in the array.
 */
package com.sankuai.xm.login.net.mempool.heap;

import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * A heap byte buffer of the connection layer, with absolute byte access.
 */
public class HeapBuffer {
    private final ByteBuffer buffer;

    public HeapBuffer(int capacity) {
        buffer = ByteBuffer.allocate(capacity);
    }

    public HeapBuffer(byte[] data) {
        buffer = ByteBuffer.wrap(data);
    }

    public int remaining() {
        return buffer.remaining();
    }

    public void get(byte[] dst) {
        buffer.get(dst);
    }

    public void put(byte[] src, int offset, int length) {
        buffer.put(src, offset, length);
    }

    /**
     * The casts bind these calls to Buffer's methods, which every runtime has, instead of the
     * covariant ByteBuffer overrides added in Java 9.
     */
    public void position(int position) {
        ((Buffer) buffer).position(position);
    }

    public void limit(int limit) {
        ((Buffer) buffer).limit(limit);
    }

    public void flip() {
        ((Buffer) buffer).flip();
    }

    public byte getByte(int index) {
        return buffer.get(index);
    }

    public void setByte(int index, byte value) {
        buffer.put(index, value);
    }
}
