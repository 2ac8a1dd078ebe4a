package com.sankuai.xm.base.util;

import android.content.Context;

import com.sankuai.xm.base.lifecycle.LifecycleManager;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * File helpers of the SDK's log and media folders.
 */
public class FileUtils {
    public static boolean deleteFile(File file) {
        return file != null && file.exists() && file.delete();
    }

    public static boolean deleteFile(String path) {
        return path != null && deleteFile(new File(path));
    }

    /**
     * The folder subPath under the given root, or under the app's files folder when root is
     * null; it is created when missing.
     */
    public static File getDirectory(String root, String subPath) {
        File base;
        if (root != null) {
            base = new File(root);
        } else {
            Context context = LifecycleManager.getInstance().getContext();
            base = context == null ? new File(System.getProperty("java.io.tmpdir")) : context.getFilesDir();
        }
        File dir = subPath == null ? base : new File(base, subPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * Packs the files into the zip at zipPath; false if one can't be read.
     */
    public static boolean zip(String zipPath, String[] paths) {
        ZipOutputStream out = null;
        try {
            out = new ZipOutputStream(new FileOutputStream(zipPath));
            byte[] buf = new byte[8192];
            for (String path : paths) {
                File file = new File(path);
                out.putNextEntry(new ZipEntry(file.getName()));
                InputStream in = new BufferedInputStream(new FileInputStream(file));
                try {
                    int n;
                    while ((n = in.read(buf)) > 0) {
                        out.write(buf, 0, n);
                    }
                } finally {
                    in.close();
                }
                out.closeEntry();
            }
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            IoUtil.closeQuietly(out);
        }
    }
}
