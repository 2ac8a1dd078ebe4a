package com.dianping.networklog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

/**
 * Log lines kept for later inspection: {@link #write} buffers a line with its type, {@link #flush}
 * appends the buffered lines to the log file once {@link NetworkLogger#init} has named the folder.
 */
public class NetworkLog {
    private static final List<String> pending = new ArrayList<>();
    static File logFile;

    public static void write(String content, int type) {
        synchronized (pending) {
            pending.add(System.currentTimeMillis() + "\t" + type + "\t" + content);
        }
    }

    public static void flush() {
        List<String> lines;
        synchronized (pending) {
            if (logFile == null || pending.isEmpty()) {
                return;
            }
            lines = new ArrayList<>(pending);
            pending.clear();
        }
        Writer writer = null;
        try {
            writer = new OutputStreamWriter(new FileOutputStream(logFile, true), "UTF-8");
            for (String line : lines) {
                writer.write(line);
                writer.write('\n');
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (Exception ignored) {
                }
            }
        }
    }
}
