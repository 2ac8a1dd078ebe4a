package com.meituan.snare;

import android.content.Context;
import android.text.TextUtils;

import com.meituan.metrics.sys.DeviceInfo;
import com.meituan.metrics.util.MetricsUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.util.Map;

/** Facts about the device and the crashing process written into a tombstone. */
class SystemInfo {

    static String getAppVersion(Context context) {
        return context == null ? "" : MetricsUtils.getVersionName(context);
    }

    static boolean isRooted() {
        return new DeviceInfo().isRooted();
    }

    static String getAbiList() {
        return TextUtils.join(",", new DeviceInfo().getSupportedAbis());
    }

    /** The last lines of this process's log. */
    static String getLogcat(int pid, int lines) {
        try {
            Process process = Runtime.getRuntime().exec(new String[]{"logcat", "-d", "-v", "threadtime", "-t", String.valueOf(lines), "--pid", String.valueOf(pid)});
            try {
                return readAll(new BufferedReader(new InputStreamReader(process.getInputStream())));
            } finally {
                process.destroy();
            }
        } catch (Throwable e) {
            return "";
        }
    }

    /** /proc/pid/status: the process's memory sizes, threads and limits. */
    static String getMemoryInfo(int pid) {
        try {
            return readAll(new BufferedReader(new FileReader("/proc/" + pid + "/status")));
        } catch (Throwable e) {
            return "";
        }
    }

    /** The count of open file descriptors and what each points at. */
    static String getFdInfo(int pid) {
        File[] fds = new File("/proc/" + pid + "/fd").listFiles();
        if (fds == null) {
            return "";
        }
        StringBuilder info = new StringBuilder("count: ").append(fds.length).append('\n');
        for (File fd : fds) {
            String target;
            try {
                target = fd.getCanonicalPath();
            } catch (Throwable e) {
                target = "?";
            }
            info.append(fd.getName()).append(" -> ").append(target).append('\n');
        }
        return info.toString();
    }

    /** The stacks of the other live threads, at most limit of them. */
    static String getOtherThreads(Thread crashed, int limit) {
        StringBuilder info = new StringBuilder();
        int count = 0;
        for (Map.Entry<Thread, StackTraceElement[]> entry : Thread.getAllStackTraces().entrySet()) {
            Thread thread = entry.getKey();
            if (thread == crashed) {
                continue;
            }
            if (count++ >= limit) {
                break;
            }
            info.append('"').append(thread.getName()).append("\" tid=").append(thread.getId())
                    .append(' ').append(thread.getState()).append('\n');
            for (StackTraceElement element : entry.getValue()) {
                info.append("    at ").append(element).append('\n');
            }
        }
        return info.toString();
    }

    private static String readAll(BufferedReader reader) throws Exception {
        try {
            StringBuilder text = new StringBuilder();
            for (String line; (line = reader.readLine()) != null; ) {
                text.append(line).append('\n');
            }
            return text.toString();
        } finally {
            reader.close();
        }
    }
}
