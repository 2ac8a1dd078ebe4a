/*
 * File helpers used during collection: a recursive byte total for a directory tree, and a digest
 * of a text file's contents behind an existence check. Failures are logged through MTGuardLog and
 * turned into neutral results (0, "unknown" or false) rather than thrown.
 */
package com.meituan.android.common.dfingerprint.collection.utils;

import com.meituan.android.common.utils.mtguard.MTGLog.MTGuardLog;
import com.meituan.android.common.utils.mtguard.MtguardUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

public class FileUtils {

    /**
     * Sums file lengths depth-first; a null listing (not a directory or unreadable) counts as 0,
     * and an error mid-walk returns the sum so far.
     */
    public static long getDirectorySize(File dir) {
        long fileSize = 0;
        try {
            File[] files = dir.listFiles();
            if (files == null || files.length == 0) {
                return 0;
            }
            for (File file : files)
                if (file.isDirectory()) {
                    fileSize = fileSize + getDirectorySize(file);
                } else {
                    fileSize = fileSize + file.length();
                }
        } catch (Throwable e) {
            MTGuardLog.error(e);
        }

        return fileSize;
    }

    /**
     * Synchronized on the class; returns "unknown" when the path is missing, is not a regular file
     * or reading fails before the digest is taken.
     */
    synchronized public static String readFileDigest(String fileName) {
        String ret = "unknown";
        BufferedReader reader = null;

        if (!fileExists(fileName)) {
            return ret;
        }

        try {
            File file = new File(fileName);
            if (!file.exists()) {
                return ret;
            }

            if (file.isFile()) {
                reader = new BufferedReader(new FileReader(file));
                StringBuilder builder = new StringBuilder();
                String line = null;

                // readLine drops line terminators, so "a\nb" and "ab" produce the same digest
                // input.
                while ((line = reader.readLine()) != null) {
                    builder.append(line);
                }

                ret = ValueFormatter.digest(builder.toString());
            }
        } catch (Throwable e) {
            MTGuardLog.error(e);
        } finally {
            MtguardUtils.safeClose(reader);
        }

        return ret;
    }

    public static boolean fileExists(String fileName) {
        try{
            File file = new File(fileName);
            return file.exists();
        }catch(Exception e){
            MTGuardLog.error(e);
            return false;
        }
    }

}
