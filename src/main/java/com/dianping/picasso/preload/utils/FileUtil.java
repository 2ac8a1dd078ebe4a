/*
 * Reads a whole file as text, and deletes files or whole directory trees. forceDelete and
 * deleteDirectory call each other to walk down a tree, removing children before their parent.
 */
package com.dianping.picasso.preload.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtil {
    /** The file's text (UTF-8), or null if it cannot be read. */
    public static String getFileContent(String path) {
        try {
            InputStream in = new FileInputStream(path);
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
                // The entire file is buffered in memory before it is decoded.
                return out.toString("UTF-8");
            } finally {
                in.close();
            }
        } catch (IOException e) {
            // A missing file also arrives here as FileNotFoundException and gives null.
            return null;
        }
    }

    public static void forceDelete(File file) throws IOException {
        // A path that does not exist is not an error; nothing happens.
        if (file.isDirectory()) {
            deleteDirectory(file);
        } else if (file.exists() && !file.delete()) {
            throw new IOException("cannot delete " + file);
        }
    }

    public static void deleteDirectory(File directory) throws IOException {
        // When listFiles returns null, the directory cannot be listed, and only the directory
        // itself is tried.
        File[] files = directory.listFiles();
        if (files != null) {
            for (File f : files) {
                forceDelete(f);
            }
        }
        // If a child could not be removed, the delete here fails and the IOException names the
        // directory.
        if (directory.exists() && !directory.delete()) {
            throw new IOException("cannot delete " + directory);
        }
    }
}
