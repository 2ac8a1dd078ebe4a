package com.meituan.android.common.holmes;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Holmes' local log: one line per entry (time, tag, data) in files/kitefly_holmes/log.txt, which
 * the instant_local_log command uploads.
 */
public class HolmesLogger {
    private static final long MAX_SIZE = 1024 * 1024;

    public static synchronized void log(String tag, String data) {
        Context context = Holmes.getContext();
        if (context == null) {
            return;
        }
        File file = new File(context.getFilesDir(), "kitefly_holmes/log.txt");
        file.getParentFile().mkdirs();
        boolean append = file.length() < MAX_SIZE;
        try (OutputStream out = new FileOutputStream(file, append)) {
            out.write((System.currentTimeMillis() + "\t" + tag + "\t" + data + "\n").getBytes("UTF-8"));
        } catch (Exception ignored) {
        }
    }
}
