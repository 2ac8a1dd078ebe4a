/*
 * Closes a stream or other Closeable, ignoring null and any exception thrown while closing.
 */
package com.meituan.android.common.utils.mtguard;

import java.io.Closeable;

public class MtguardUtils {
    public static void safeClose(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception ignored) {
            }
        }
    }
}
