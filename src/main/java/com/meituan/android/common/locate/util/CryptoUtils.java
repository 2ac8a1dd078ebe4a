/*
 * Compresses a byte array in memory with GZIP, and on any failure logs it and returns null instead
 * of throwing.
 */
package com.meituan.android.common.locate.util;

import java.io.ByteArrayOutputStream;
import java.util.zip.GZIPOutputStream;

public class CryptoUtils {

    /**
     * The gzip-compressed bytes, or null when compressing fails.
     */
    public static byte[] gzip(byte[] data) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            GZIPOutputStream gzip = new GZIPOutputStream(out);
            gzip.write(data);
            // close must come before toByteArray because it flushes the remaining compressed data
            // and writes the GZIP trailer.
            gzip.close();
            return out.toByteArray();
        } catch (Exception e) {
            LogUtils.log(e);
            return null;
        }
    }
}
