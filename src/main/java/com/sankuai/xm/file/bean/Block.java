/*
 * Immutable description of one block of a file: its index, the byte offset where it starts, and
 * its length in bytes.
 */
package com.sankuai.xm.file.bean;

/**
 * One part of a file sent in blocks.
 */
public class Block {
    private int index;
    private long offset;
    private long length;

    public Block(int index, long offset, long length) {
        this.index = index;
        this.offset = offset;
        this.length = length;
    }

    public int getIndex() {
        return index;
    }

    public long getOffset() {
        return offset;
    }

    public long getLength() {
        return length;
    }
}
