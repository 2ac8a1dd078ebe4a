/*
 * Reads a whole file into a byte array, printing and swallowing any error so callers get null
 * rather than an exception.
 */
package com.dianping.imagemanager.utils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class FileUtils {
    public FileUtils() {
    }

    public static byte[] readFileBytes(File inputFile) {
        RandomAccessFile file = null;
        byte[] bs = null;
        try {
            file = new RandomAccessFile(inputFile, "r");
            // Sized from the file length when opened, then filled by one read.
            bs = new byte[(int) file.length()];
            file.read(bs);
            return bs;
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            if (file != null) {
                try {
                    file.close();
                } catch (IOException closeError) {
                    closeError.printStackTrace();
                }
            }

        }

        // Reached only after a caught error.
        return null;
    }
}
