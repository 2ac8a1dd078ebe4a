/*
 * Computes a file's MD5 as a lowercase hex string, reading the file in 8 KB blocks. The caller may
 * stop a long computation with the shared AtomicBoolean. Read errors and cancellation both give
 * null.
 */
package com.sankuai.xm.file.util;

import com.sankuai.xm.base.util.IoUtil;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.concurrent.atomic.AtomicBoolean;

public class Md5Util {
    /**
     * Hex MD5 of the file; null when it can't be read or cancel is set meanwhile.
     */
    public static String getFileMd5(String path, AtomicBoolean cancel) {
        InputStream in = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(path);
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                // Cancellation is checked after each block is read, so a flag set meanwhile stops
                // the work within one block.
                if (cancel != null && cancel.get()) {
                    return null;
                }
                digest.update(buf, 0, n);
            }
            return toHex(digest.digest());
        } catch (Exception e) {
            FileLogUtil.warn("Md5Util::getFileMd5 %s", e.toString());
            return null;
        } finally {
            IoUtil.closeQuietly(in);
        }
    }

    public static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Each byte becomes two lowercase hex digits, high nibble first; e.g. byte -1 (0xFF)
            // gives "ff" and 0x0A gives "0a".
            sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
        }
        return sb.toString();
    }
}
