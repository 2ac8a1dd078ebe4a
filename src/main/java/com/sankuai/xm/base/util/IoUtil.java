/*
 * Closes a Closeable, ignoring null and any IOException thrown by close.
 */
package com.sankuai.xm.base.util;

import java.io.Closeable;
import java.io.IOException;

public class IoUtil {
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
