/*
 * Abstract response body: subclasses supply the content type, length and one input stream.
 * string() drains that stream, decodes it, and always closes it, so the body is meant to be read
 * once. create() holds the bytes in memory behind a single stream.
 */
package com.sankuai.meituan.retrofit2;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

/**
 * The bytes of a response, read once through {@link #source()}.
 */
public abstract class ResponseBody implements Closeable {
    public abstract String contentType();

    public abstract long contentLength();

    public abstract InputStream source();

    /**
     * The whole body as text, in the charset of its content type (UTF-8 when none is named).
     */
    public final String string() {
        // Reads in 4096-byte chunks until read returns -1. The finally block closes the body even
        // on failure. For a body from create(), a second call finds the stream already drained and
        // returns an empty string.
        InputStream in = source();
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) != -1; ) {
                out.write(buf, 0, n);
            }
            return new String(out.toByteArray(), charset());
        } catch (IOException e) {
            // The IOException is wrapped so callers need not declare it.
            throw new RuntimeException(e);
        } finally {
            close();
        }
    }

    /**
     * The content type is split on ";", and the first part that starts with "charset=", in any
     * letter case, names the charset after its quotes are removed. For example, text/html;
     * Charset="GBK" gives GBK. A name Charset.forName rejects, or no content type, falls back to
     * UTF-8.
     */
    private Charset charset() {
        String type = contentType();
        if (type != null) {
            for (String part : type.split(";")) {
                part = part.trim();
                if (part.regionMatches(true, 0, "charset=", 0, 8)) {
                    try {
                        return Charset.forName(part.substring(8).replace("\"", ""));
                    } catch (RuntimeException ignored) {
                        break;
                    }
                }
            }
        }
        return Charset.forName("UTF-8");
    }

    @Override
    public void close() {
        try {
            // Failures on close are dropped so close() can run from finally blocks.
            source().close();
        } catch (IOException ignored) {
        }
    }

    /**
     * A body held in memory, as the call factories hand it on once the response is read.
     */
    public static ResponseBody create(final byte[] bytes, final String contentType) {
        // One stream is made up front and every source() call returns it, so reads share one
        // position; the byte array is not copied.
        final InputStream in = new ByteArrayInputStream(bytes);
        return new ResponseBody() {
            @Override
            public String contentType() {
                return contentType;
            }

            @Override
            public long contentLength() {
                return bytes.length;
            }

            @Override
            public InputStream source() {
                return in;
            }
        };
    }
}
