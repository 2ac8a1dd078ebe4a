/*
 * Static helpers for reading and writing small text files. readFirstLine and writeFile swallow
 * failures and return or leave nothing. replaceFile instead propagates them, and replaces a file
 * by writing a sibling temp file first.
 */
package com.sankuai.android.favorite.rx.util;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DecimalFormat;

public class FileUtils {

    private static final DecimalFormat decimalFormat = new DecimalFormat("0.##");

    public static String readFirstLine(File file) {
        String result = null;
        if (file != null && file.exists()) {
            BufferedReader reader = null;
            try {
                reader = new BufferedReader(new FileReader(file));
                // An empty file or a read failure leaves result null, so callers get null for
                // both.
                result = reader.readLine();
            } catch (Exception e) {
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return result;
    }

    public static void writeFile(File file, String body) {
        // Never creates the file: a missing file or a null or empty body means nothing is written.
        if (file != null && file.exists() && !TextUtils.isEmpty(body)) {
            FileWriter fileWriter = null;
            BufferedWriter bufferedWriter = null;
            try {
                fileWriter = new FileWriter(file);
                bufferedWriter = new BufferedWriter(fileWriter);
                bufferedWriter.write(body);
                bufferedWriter.flush();
                bufferedWriter.close();
                fileWriter.flush();
                fileWriter.close();
            } catch (Exception e) {
            } finally {
                try {
                    // Closing the BufferedWriter also closes the FileWriter it wraps, so only one
                    // close is needed.
                    if (bufferedWriter != null) {
                        bufferedWriter.close();
                    } else if (fileWriter != null) {
                        fileWriter.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private static void writeFileOrThrow(File file, String body) throws IOException {
        BufferedWriter bufferedWriter = new BufferedWriter(new FileWriter(file));
        try {
            // An empty body still truncates the file to zero length, because FileWriter opens it
            // for overwrite.
            if (!TextUtils.isEmpty(body)) {
                bufferedWriter.write(body);
            }
            bufferedWriter.flush();
        } finally {
            bufferedWriter.close();
        }
    }

    /**
     * 安全的更新文件数据
     */
    public static void replaceFile(File file, String body) throws Exception {
        if (file != null) {
            // For example, /data/fav.json is staged as /data/fav.json.temp.
            File fileTemp = new File(file.getAbsolutePath() + ".temp");
            if (fileTemp.exists()) {
                // Clears a temp file left behind by an earlier run, so stale content is never
                // renamed into place.
                fileTemp.delete();
            }
            // The temp file is created before the body is written to it.
            fileTemp.createNewFile();
            // If this throws, the original file has not been touched yet, because deletion comes
            // only after the temp file is fully written and closed.
            writeFileOrThrow(fileTemp, body);
            file.delete();
            fileTemp.renameTo(file);
        }
    }
}
