/*
 * Replaces a file's whole content with a string encoded as UTF-8, returning false instead of
 * throwing when the file cannot be opened or written.
 */
package com.dianping.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

public class FileUtils {
    /**
     * Replaces the file's content with the text (UTF-8); false when it cannot be written.
     */
    public static boolean write(File file, String content) {
        if (file == null || content == null) {
            return false;
        }
        Writer writer = null;
        try {
            // The false append flag truncates any old content; the file's folder must already
            // exist, because nothing here creates it.
            writer = new OutputStreamWriter(new FileOutputStream(file, false), "UTF-8");
            writer.write(content);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            // The writer is closed even after a failed write; a failing close is ignored.
            if (writer != null) {
                try {
                    writer.close();
                } catch (Exception ignored) {
                }
            }
        }
    }
}
