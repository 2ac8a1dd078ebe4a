/*
 * Builds one JSON report per crash from the log, the ReportInfo and the config, and posts it to
 * reportUrl. Sending happens either on the calling thread or on ThreadPoolManager's single
 * background thread. A failed report can be written to its own file in the cache directory, which
 * is trimmed to the newest entries. start() later resends each cached file and deletes it only
 * after the server answers 200.
 */
package com.meituan.crashreporter.crash;

import android.content.Context;

import com.meituan.crashreporter.CrashReporter;
import com.meituan.crashreporter.CrashReporterConfig;
import com.meituan.crashreporter.ReportInfo;
import com.meituan.crashreporter.thread.ThreadPoolManager;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

/**
 * Sends crash reports as JSON to the crash server, trying 1 + the config's retry count times. A
 * report that can't be sent is kept under files/crash_reporter (the newest of at most the config's
 * cache count) and sent again by start().
 */
public class CrashUploader {
    /** Where crash reports are sent. */
    public static String reportUrl = "https://crash.example/api/crash/upload";

    /**
     * Nothing is created here; save() makes the directory on first use.
     */
    private final File cacheDir;

    public CrashUploader(Context context) {
        cacheDir = new File(context.getFilesDir(), "crash_reporter");
    }

    public void start() {
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Null when the directory doesn't exist yet, that is, when nothing was ever
                // cached.
                File[] files = cacheDir.listFiles();
                if (files == null) {
                    return;
                }
                for (File file : files) {
                    // An unreadable file gives null, which send() rejects, so the file stays for
                    // the next start().
                    if (send(read(file))) {
                        file.delete();
                    }
                }
            }
        });
    }

    /**
     * Reports a crash log unless reporting is off or the config's filter refuses it; sync sends it
     * on the calling thread. With cacheOnFailure a report that can't be sent is kept for start().
     */
    public void reportCrash(String crashLog, ReportInfo info, String message, boolean sync, final boolean cacheOnFailure) {
        CrashReporterConfig config = CrashReporter.getInstance().getConfig();
        // A null or disabled ReportInfo, or a refusal by the filter, drops the crash before any
        // report is built.
        if (info == null || !info.enabled || !config.getFilter().accept(crashLog, false)) {
            return;
        }
        final String report = buildReport(crashLog, info, message, config);
        Runnable task = new Runnable() {
            @Override
            public void run() {
                if (!send(report) && cacheOnFailure) {
                    save(report);
                }
            }
        };
        // With sync the caller blocks until sending, and any caching, are done.
        if (sync) {
            task.run();
        } else {
            ThreadPoolManager.getInstance().execute(task);
        }
    }

    /**
     * A JSON error ends the filling early; the keys already put are still returned.
     */
    private static String buildReport(String crashLog, ReportInfo info, String message, CrashReporterConfig config) {
        JSONObject report = new JSONObject();
        try {
            report.put("log", crashLog);
            report.put("message", message);
            report.put("appKey", config.getAppKey());
            report.put("appId", info.getAppId());
            report.put("appVersion", info.getUuid());
            report.put("channel", config.getChannel());
            report.put("platform", info.platform);
            report.put("osVersion", info.osVersion);
            report.put("manufacturer", info.manufacturer);
            report.put("model", info.model);
            report.put("resolution", info.getResolution());
            report.put("network", info.getNetworkType());
            report.put("time", System.currentTimeMillis());
            report.put("params", info.buildJsonParams());
        } catch (Exception ignored) {
        }
        return report.toString();
    }

    private boolean send(String report) {
        if (report == null) {
            return false;
        }
        // A retry count of 2 gives three attempts; a negative count is raised to 0, which leaves
        // one attempt.
        int attempts = 1 + Math.max(0, CrashReporter.getInstance().getConfig().getRetryCount());
        for (int i = 0; i < attempts; i++) {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(reportUrl).openConnection();
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000);
                connection.setDoOutput(true);
                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                OutputStream out = connection.getOutputStream();
                out.write(report.getBytes("UTF-8"));
                out.close();
                // Only 200 counts as sent; any other code or any exception moves on to the next
                // attempt.
                if (connection.getResponseCode() == 200) {
                    return true;
                }
            } catch (Exception ignored) {
            }
        }
        return false;
    }

    /**
     * Synchronized so concurrent saves don't trim the directory at the same time.
     */
    private synchronized void save(String report) {
        try {
            cacheDir.mkdirs();
            // The name is milliseconds then nanoseconds, so name order follows creation time and
            // each name is new, so no file is overwritten.
            FileOutputStream out = new FileOutputStream(new File(cacheDir, System.currentTimeMillis() + "_" + System.nanoTime()));
            out.write(report.getBytes("UTF-8"));
            out.close();
            File[] files = cacheDir.listFiles();
            int max = CrashReporter.getInstance().getConfig().getMaxCacheCount();
            if (files != null && files.length > max) {
                // Files of one directory sort by name, which puts the oldest first; with max 5 and
                // 7 files, the first 2 are deleted. With max 0 even the new report is removed.
                Arrays.sort(files);
                for (int i = 0; i < files.length - max; i++) {
                    files[i].delete();
                }
            }
        } catch (Exception ignored) {
        }
    }

    private static String read(File file) {
        try {
            FileInputStream in = new FileInputStream(file);
            byte[] data = new byte[(int) file.length()];
            int n = 0;
            // read() may return fewer bytes than asked, so it loops until the file's length or the
            // end of the stream.
            while (n < data.length) {
                int r = in.read(data, n, data.length - n);
                if (r < 0) {
                    break;
                }
                n += r;
            }
            in.close();
            return new String(data, 0, n, "UTF-8");
        } catch (Exception e) {
            return null;
        }
    }
}
