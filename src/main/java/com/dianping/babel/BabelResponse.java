package com.dianping.babel;

import com.dianping.archive.DPObject;

import java.nio.charset.Charset;
import java.util.HashMap;

/**
 * An answer as the cache keeps it; the data is the answer's archive bytes. It is valid when it
 * holds data and no error.
 */
public class BabelResponse {
    private final int statusCode;
    private final byte[] data;
    private final HashMap<String, String> headers;
    private final Object error;
    private final boolean isCache;
    private final long time;

    /**
     * {@code result} and {@code data} are the answer (a DPObject, bytes or text); data wins when
     * both are given.
     */
    public BabelResponse(int statusCode, Object result, HashMap<String, String> headers, Object data, Object error, boolean isCache, long time) {
        this.statusCode = statusCode;
        byte[] bytes = toBytes(data);
        this.data = bytes != null ? bytes : toBytes(result);
        this.headers = headers;
        this.error = error;
        this.isCache = isCache;
        this.time = time;
    }

    private static byte[] toBytes(Object o) {
        if (o instanceof byte[]) {
            return (byte[]) o;
        }
        if (o instanceof DPObject) {
            return ((DPObject) o).toByteArray();
        }
        if (o instanceof String) {
            return ((String) o).getBytes(Charset.forName("UTF-8"));
        }
        return null;
    }

    public int statusCode() {
        return statusCode;
    }

    public byte[] result() {
        return data;
    }

    public byte[] data() {
        return data;
    }

    public HashMap<String, String> headers() {
        return headers;
    }

    public Object error() {
        return error;
    }

    public boolean isCache() {
        return isCache;
    }

    public long time() {
        return time;
    }

    public boolean isValid() {
        return data != null && error == null;
    }
}
