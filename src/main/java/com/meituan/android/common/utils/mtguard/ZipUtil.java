/*
 * Gzip-compresses a byte array in memory, logging the error and returning the input unchanged if
 * compression fails.
 */
package com.meituan.android.common.utils.mtguard;

import java.io.ByteArrayOutputStream;
import java.util.zip.GZIPOutputStream;

public class ZipUtil {
    /** The data gzip-compressed; the data itself when it can't be compressed. */
    public static byte[] compress(byte[] data) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // The GZIPOutputStream is closed before toByteArray so that the gzip trailer is
            // written.
            try (GZIPOutputStream zip = new GZIPOutputStream(out)) {
                zip.write(data);
            }
            return out.toByteArray();
        } catch (Exception e) {
            MTGLog.MTGuardLog.error(e);
            return data;
        }
    }
}
