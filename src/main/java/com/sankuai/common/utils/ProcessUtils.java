/*
 * Both lookups share one volatile static cache. Once either lookup finds a name, every later call
 * returns it without asking again. The Context variant tries the ActivityManager's process list
 * first and falls back to the file-based variant. A failed lookup leaves the cache null, so the
 * next call tries again.
 */
package com.sankuai.common.utils;

import android.app.ActivityManager;
import android.content.Context;

import java.io.FileInputStream;
import java.util.List;

public class ProcessUtils {

    /**
     * Volatile so that a name cached on one thread is seen by the others.
     */
    private static volatile String currentProcessName;

    /** Name of this process from /proc/self/cmdline, or null when it can't be read. */
    public static String getCurrentProcessName() {
        if (currentProcessName != null) {
            return currentProcessName;
        }
        FileInputStream in = null;
        try {
            in = new FileInputStream("/proc/self/cmdline");
            // Only the first 256 bytes of the file are read.
            byte[] buffer = new byte[256];
            // read returns -1 for an empty file, so the loop below does not run and end stays 0.
            int length = in.read(buffer);
            int end = 0;
            // cmdline separates arguments with NUL bytes, so stopping at the first NUL keeps only
            // the process name; "app:remote\0..." yields "app:remote".
            while (end < length && buffer[end] != 0) {
                end++;
            }
            // With no bytes before the first NUL, nothing is cached and null is returned.
            if (end > 0) {
                currentProcessName = new String(buffer, 0, end, "UTF-8").trim();
            }
        } catch (Exception e) {
        } finally {
            // The stream is closed even when reading failed.
            IOUtils.closeQuietly(in);
        }
        return currentProcessName;
    }

    /** Asks the ActivityManager first, then falls back to /proc/self/cmdline. */
    public static String getCurrentProcessName(Context context) {
        if (currentProcessName != null) {
            return currentProcessName;
        }
        if (context != null) {
            try {
                int pid = android.os.Process.myPid();
                List<ActivityManager.RunningAppProcessInfo> processes =
                        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses();
                // The process list can be null, and then the file fallback is used.
                if (processes != null) {
                    for (ActivityManager.RunningAppProcessInfo info : processes) {
                        if (info != null && info.pid == pid) {
                            currentProcessName = info.processName;
                            return currentProcessName;
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
        // Reached when the context is null, no entry matches this pid, or the lookup threw.
        return getCurrentProcessName();
    }
}
