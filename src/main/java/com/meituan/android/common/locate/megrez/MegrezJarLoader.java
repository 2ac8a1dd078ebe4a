/*
 * Chooses which copy of the native inertial engine to load. prepare creates the download
 * directory. verify checks a downloaded library against the stored MD5 and keeps the result in
 * shared state. loadNativeLibrary then loads that copy by absolute path, or the packaged library
 * by name. verify has to run before loadNativeLibrary for a download to be used, because
 * downloaded starts out null.
 */
package com.meituan.android.common.locate.megrez;

import android.content.Context;
import android.content.SharedPreferences;

import com.meituan.android.common.locate.reporter.LocatorPrefs;
import com.meituan.android.common.locate.util.LogUtils;

import java.io.File;

/**
 * Finds the inertial engine library: a downloaded copy in files/megrez whose MD5 matches the
 * "megrez_so_md5" pref, else the one packaged with the app.
 */
public class MegrezJarLoader {
    static final String LIB_NAME = "megrez";
    /**
     * Set only by verify after a passing MD5 check; null means the packaged library is loaded.
     */
    private static File downloaded;

    static File libFile(Context context) {
        return new File(new File(context.getFilesDir(), LIB_NAME), "lib" + LIB_NAME + ".so");
    }

    public static synchronized void prepare(Context context) {
        File dir = libFile(context).getParentFile();
        if (!dir.exists() && !dir.mkdirs()) {
            LogUtils.d("MegrezJarLoader cannot create " + dir);
        }
    }

    /**
     * A downloaded library that fails its MD5 check is deleted.
     */
    public static synchronized void verify(Context context) {
        File file = libFile(context);
        // Cleared first, so a file that has vanished or failed the check since the last call is
        // not loaded.
        downloaded = null;
        if (!file.exists()) {
            return;
        }
        SharedPreferences prefs = LocatorPrefs.getPreferences(context);
        if (FileMd5Utils.verifyFileMd5(prefs.getString("megrez_so_md5", ""), file)) {
            downloaded = file;
        } else if (!file.delete()) {
            LogUtils.d("MegrezJarLoader cannot delete " + file);
        }
    }

    public static synchronized boolean loadNativeLibrary(Context context) {
        try {
            if (downloaded != null) {
                System.load(downloaded.getAbsolutePath());
            } else {
                System.loadLibrary(LIB_NAME);
            }
            return true;
        } catch (Throwable e) {
            LogUtils.log(MegrezJarLoader.class, e);
            return false;
        }
    }
}
