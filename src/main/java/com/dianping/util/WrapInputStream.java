/*
 * Opens the real stream only when read or available is first called, then passes reads and
 * available on to it.
 */
package com.dianping.util;

import java.io.IOException;
import java.io.InputStream;

/**
 * An InputStream whose content is made by {@link #createInputStream()} on first read.
 */
public abstract class WrapInputStream extends InputStream {
    /**
     * Null until the first read or available call; once made, the same stream serves every later
     * call.
     */
    private InputStream wrapped;

    protected abstract InputStream createInputStream() throws IOException;

    private InputStream stream() throws IOException {
        if (wrapped == null) {
            wrapped = createInputStream();
        }
        return wrapped;
    }

    @Override
    public int read() throws IOException {
        return stream().read();
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        return stream().read(b, off, len);
    }

    @Override
    public int available() throws IOException {
        return stream().available();
    }

    @Override
    public void close() throws IOException {
        // Closing before any read opens nothing, so createInputStream is never called in that
        // case.
        if (wrapped != null) {
            wrapped.close();
        }
    }
}
