package com.dianping.update.utils;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;

public class ApkFileUtils {
    /**
     * Deletes the file at the path if there is one; false when nothing was deleted.
     */
    public static boolean deleteFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        return file.isFile() && file.delete();
    }

    public static boolean deleteFile(String path, Context context) {
        return deleteFile(path);
    }
}
