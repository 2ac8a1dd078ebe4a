/*
 * Keeps a running total of bytes consumed from the wrapped stream, counting skipped bytes as well.
 * The total is never reset.
 */
package com.sankuai.xm.base.util;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Counts the bytes read through it.
 */
public class CountingInputStream extends FilterInputStream {
    private long count;

    public CountingInputStream(InputStream in) {
        super(in);
    }

    public long getCount() {
        return count;
    }

    @Override
    public int read() throws IOException {
        int b = super.read();
        // -1 signals end of stream and is not counted.
        if (b != -1) {
            count++;
        }
        return b;
    }

    /**
     * FilterInputStream routes read(byte[]) through this method, so both bulk reads are counted
     * here.
     */
    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        int n = super.read(b, off, len);
        // n is -1 at end of stream and can be 0 when len is 0; only positive results add to the
        // count.
        if (n > 0) {
            count += n;
        }
        return n;
    }

    @Override
    public long skip(long n) throws IOException {
        long skipped = super.skip(n);
        // Skipped bytes count as consumed even though the caller never receives them.
        count += skipped;
        return skipped;
    }
}
