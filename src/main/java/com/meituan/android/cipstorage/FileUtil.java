package com.meituan.android.cipstorage;

import java.io.File;

class FileUtil {

    /** Deletes a file or a folder with all it holds; a null or missing path does nothing. */
    static boolean delete(String path) {
        return path != null && delete(new File(path));
    }

    private static boolean delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        return file.delete();
    }
}
