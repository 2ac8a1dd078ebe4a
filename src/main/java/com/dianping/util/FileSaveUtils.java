/*
 * Saves a byte array to a file in a single write, creating missing folders first, and reports the
 * outcome as a boolean instead of throwing.
 */
package com.dianping.util;

import java.io.File;
import java.io.FileOutputStream;

public class FileSaveUtils {
    /**
     * Writes the bytes to the file, creating its folder; false on a null array or any failure.
     */
    public static boolean writeBytes(File file, byte[] data) {
        if (file == null || data == null) {
            return false;
        }
        FileOutputStream out = null;
        try {
            File parent = file.getParentFile();
            // FileOutputStream cannot create folders, so missing parents are made first; if mkdirs
            // fails, opening the stream below throws, and the method returns false.
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            out = new FileOutputStream(file);
            out.write(data);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            // Closing in finally releases the file on failure too; an error while closing is
            // dropped and does not turn an earlier true into false.
            if (out != null) {
                try {
                    out.close();
                } catch (Exception ignored) {
                }
            }
        }
    }
}
