/*
 * Writes a stored object's text to its own file by first writing a sibling .tmp file and then
 * renaming it over the target. Reads the whole file back as UTF-8. Both methods report failure by
 * returning false or null instead of throwing IOException.
 */
package com.meituan.android.cipstorage;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Keeps the serialized text of a stored object in a file of its own (UTF-8). */
class ValueCodec {

    static boolean write(Context context, String path, String content) {
        if (path == null || content == null) {
            return false;
        }
        File file = new File(path);
        // With the text written to path.tmp first, a write that stops midway leaves the old file
        // whole. The result of renameTo is the method's result.
        File tmp = new File(path + ".tmp");
        // Creates the object folder on demand. mkdirs returning false for a folder that already
        // exists does no harm.
        file.getParentFile().mkdirs();
        OutputStream out = null;
        try {
            out = new FileOutputStream(tmp);
            out.write(content.getBytes("UTF-8"));
            // Closed before the rename so all bytes reach the file. out is then nulled so the
            // finally block skips it.
            out.close();
            out = null;
            return tmp.renameTo(file);
        } catch (IOException e) {
            return false;
        } finally {
            close(out);
        }
    }

    /** The stored text, or null when there is none. */
    static String read(Context context, String path) {
        // A missing path or a directory gives null, the same as no stored value.
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(path);
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            return bytes.toString("UTF-8");
        } catch (IOException e) {
            return null;
        } finally {
            close(in);
        }
    }

    private static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }
}
