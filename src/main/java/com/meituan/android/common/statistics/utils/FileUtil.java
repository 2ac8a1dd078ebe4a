/*
 * Reads and writes whole UTF-8 text files under a statistics folder in the app's private files
 * directory. Every method resolves its path through file(), so a name written by writeFile is
 * found by hasFile and readFile. Failures come back as false or an empty string rather than as
 * exceptions.
 */
package com.meituan.android.common.statistics.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/** Small text files in the app's files/statistics folder. */
public class FileUtil {

    private static File file(Context context, String name) {
        return new File(new File(context.getFilesDir(), "statistics"), name);
    }

    public static boolean hasFile(Context context, String name) {
        return context != null && file(context, name).isFile();
    }

    /** Writes the whole file; an empty content writes nothing and fails. */
    public static boolean writeFile(Context context, String name, String content) {
        if (context == null || content == null || content.isEmpty()) {
            return false;
        }
        File file = file(context, name);
        // Creates the statistics folder on the first write; without it the FileOutputStream would
        // fail.
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(content.getBytes("UTF-8"));
            return true;
        } catch (Exception e) {
            LogUtil.e("statistics", "FileUtil - writeFile: " + e.getMessage(), e);
            return false;
        }
    }

    /** The file's text, or "" when it can't be read. */
    public static String readFile(Context context, String name) {
        File file = file(context, name);
        if (!file.isFile()) {
            return "";
        }
        try (InputStream in = new FileInputStream(file)) {
            // Sizes the buffer from the file length, and loops because a single read may return
            // fewer bytes than asked for.
            byte[] bytes = new byte[(int) file.length()];
            int read = 0;
            while (read < bytes.length) {
                int n = in.read(bytes, read, bytes.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            // Decodes only the bytes actually read, in case the stream ended before the buffer was
            // full.
            return new String(bytes, 0, read, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }
}
