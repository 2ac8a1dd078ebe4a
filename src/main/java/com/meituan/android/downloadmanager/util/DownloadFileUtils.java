/*
 * Maps a download URL to file paths under the app's external-files "download" directory. Each file
 * is named by the MD5 hex of the URL plus the extension taken from the URL path, and a ".state"
 * file with the same base name holds resume data. getDownloadFilePath and getDownloadStatePath
 * both build on getDownloadDir, which yields an empty string when the context is null or storage
 * is not mounted, and they pass that empty string through. buildFilePath does the same naming
 * under a directory the caller gives. Smaller helpers read a file's first line and replace a
 * file's content through a ".temp" file.
 */
package com.meituan.android.downloadmanager.util;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.security.MessageDigest;
import java.util.List;

public class DownloadFileUtils {

    public static <T> boolean isListEmpty(List<T> list) {
        return list == null || list.isEmpty();
    }

    public static boolean isExternalStorageMounted() {
        boolean mounted = false;
        try {
            // Any exception here leaves mounted false, so callers treat it as unmounted.
            mounted = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
        } catch (Exception e) {
            // ignore
        }
        return mounted;
    }

    /**
     * 获取外部存储文件的下载地址
     */
    public static String getDownloadDir(Context context) {
        if (context != null && isExternalStorageMounted()) {
            File file = context.getExternalFilesDir(null);
            if (file != null) {
                file = new File(file, "download");
                // The path is returned whatever mkdirs reports.
                file.mkdirs();
                return file.getAbsolutePath();
            }
        }
        return "";
    }

    /**
     * 根据URL生成下载的文件地址
     */
    public static String getDownloadFilePath(Context context, String url) {
        String pathParent = getDownloadDir(context);
        return !TextUtils.isEmpty(pathParent)
                ? pathParent + File.separator + md5(url) + getFileSuffix(url)
                : pathParent;
    }

    /**
     * 根据URL生成下载的断点地址
     */
    public static String getDownloadStatePath(Context context, String url) {
        String pathParent = getDownloadDir(context);
        return !TextUtils.isEmpty(pathParent)
                ? pathParent + File.separator + md5(url) + ".state"
                : pathParent;
    }

    /**
     * Returns null when pathParent is empty, names an existing non-directory, or cannot be
     * created; otherwise returns directory, separator, md5(url) and getFileSuffix(url).
     */
    public static String buildFilePath(String pathParent, String url) {
        String filePath = null;
        if (!TextUtils.isEmpty(pathParent)) {
            File parent = new File(pathParent);
            if (parent.exists()) {
                if (!parent.isDirectory()) {
                    pathParent = null;
                }
            } else if (!parent.mkdirs()) {
                pathParent = null;
            }
            if (!TextUtils.isEmpty(pathParent)) {
                File file = new File(pathParent);
                // File's string form is its path, so the File is only concatenated back into a
                // string.
                filePath = file + File.separator + md5(url) + getFileSuffix(url);
            }
        }
        return filePath;
    }

    /**
     * 读取文件的第一行
     */
    public static String readFirstLine(File file) {
        // Null is also returned when reading throws or the file is empty.
        if (file == null || !file.exists()) {
            return null;
        }
        String line = null;
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(file));
            line = reader.readLine();
        } catch (Exception e) {
            // ignore
        } finally {
            if (reader != null) {
                closeQuietly(reader);
            }
        }
        return line;
    }

    /**
     * 先将内容写入.temp临时文件，再删除原文件并将临时文件重命名为原文件。
     */
    public static void writeFileAtomically(File file, String content) throws IOException {
        // A null file returns without throwing.
        if (file == null) {
            return;
        }
        File temp = new File(file.getAbsolutePath() + ".temp");

        if (temp.exists()) {
            temp.delete();
        }

        // writeString only writes into a file that already exists, so the temp file is created
        // first.
        temp.createNewFile();

        // Null or empty content leaves the temp file empty but present, so the target is replaced
        // by an empty file.
        DownloadFileUtils.writeString(temp, content);

        // A failed write removes the temp file; the target is then kept as it is.
        if (!temp.exists()) {
            throw new IOException("write failed: " + temp.getAbsolutePath());
        }

        // Between this delete and the rename the target is absent, so a concurrent reader may find
        // no file.
        file.delete();

        temp.renameTo(file);
    }

    private static void writeString(File file, String string) {
        FileWriter fileWriter = null;
        BufferedWriter bufferedWriter = null;
        try {
            // When the file is missing or the string is empty, nothing is written and nothing is
            // deleted.
            if (file != null && file.exists() && !TextUtils.isEmpty(string)) {
                fileWriter = new FileWriter(file);
                bufferedWriter = new BufferedWriter(fileWriter);
                bufferedWriter.write(string);
                bufferedWriter.flush();
                fileWriter.flush();
            }
        } catch (Exception e) {
            // A partial file is removed so that the caller can tell the write failed.
            if (file != null) {
                file.delete();
            }
        } finally {
            // The BufferedWriter is closed first, which also closes the FileWriter beneath it; the
            // second close then has no effect.
            closeQuietly(bufferedWriter);
            closeQuietly(fileWriter);
        }
    }

    public static String getFileSuffix(String url) {
        String suffix;
        if (TextUtils.isEmpty(url)) {
            suffix = "";
        } else {
            int lastQue = url.lastIndexOf('?');
            int lastSlash = url.lastIndexOf('/', lastQue == -1 ? url.length() : lastQue);
            int lastPoint = url.lastIndexOf('.', lastQue == -1 ? url.length() : lastQue);
            if (lastSlash != -1 && lastPoint != -1 && lastPoint > lastSlash) {
                suffix = lastQue == -1 ?
                        url.substring(lastPoint, url.length()) :
                        url.substring(lastPoint, lastQue);
            } else {
                suffix = "";
            }
        }
        return suffix;
    }

    /**
     * Returns 32 lowercase hex characters. A null str throws a NullPointerException, which is
     * rethrown wrapped in a RuntimeException.
     */
    public static String md5(String str) {
        try {
            byte[] input = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
            final StringBuilder builder = new StringBuilder();
            for (byte aByte : input) {
                // A negative byte gives eight characters, such as "ffffff9c", so only the last two
                // are kept; a single digit gets a leading zero.
                String hex = Integer.toHexString(aByte);
                if (hex.length() == 1) {
                    builder.append('0').append(hex.charAt(hex.length() - 1));
                } else {
                    builder.append(hex.substring(hex.length() - 2));
                }
            }
            return builder.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Only IOException is swallowed; other exceptions from close still propagate.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // IOException ignored
            }
        }
    }

}
