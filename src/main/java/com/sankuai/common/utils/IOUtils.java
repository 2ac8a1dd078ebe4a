package com.sankuai.common.utils;

import java.io.Closeable;

public class IOUtils {

    /** Closes a stream that may be null; a failure to close is ignored. */
    public static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception e) {
            }
        }
    }

    public static void closeQuietly(Closeable closeable) {
        close(closeable);
    }
}
