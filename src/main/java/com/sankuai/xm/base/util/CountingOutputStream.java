/*
 * Keeps a running total of bytes written to the wrapped stream; a write that throws adds nothing.
 */
package com.sankuai.xm.base.util;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Counts the bytes written through it.
 */
public class CountingOutputStream extends FilterOutputStream {
    private long count;

    public CountingOutputStream(OutputStream out) {
        super(out);
    }

    public long getCount() {
        return count;
    }

    @Override
    public void write(int b) throws IOException {
        out.write(b);
        count++;
    }

    /**
     * Overridden to hand the whole slice to out in one call. FilterOutputStream's default would
     * route each byte through write(int).
     */
    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        out.write(b, off, len);
        count += len;
    }
}
