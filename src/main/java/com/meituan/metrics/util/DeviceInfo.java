/*
 * Gathers hardware facts about the device (CPU core count, per-core minimum and maximum frequency,
 * and total, available and per-app maximum memory) and reduces them to a coarse DeviceLevel or a
 * JSON summary. Most values are read once and kept in static fields, so later calls return the
 * stored figure. A number is only trusted from the cache when it is positive, so a failed read is
 * tried again on the next call. Core count comes from sysfs, frequencies from running cat once per
 * core, and memory from ActivityManager with /proc/meminfo as fallback. getDeviceLevel depends on
 * getTotalMemory and getCpuCount, and getMaxMemory depends on getTotalMemory having filled
 * sMaxMemory.
 */
package com.meituan.metrics.util;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.sankuai.common.utils.IOUtils;
import com.sankuai.common.utils.NumberUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class DeviceInfo {

    /**
     * Cached core count; 0 means not yet computed, and getCpuCount never stores less than 1.
     */
    private static int sCpuCount;

    private static long sMaxCpuFreq;

    private static long sMinCpuFreq;

    private static long sTotalMemory = 0;

    private static long sMemoryThreshold = 0;

    /**
     * Heap limit of this process in bytes, filled only as a side effect of getTotalMemory on its
     * ActivityManager path.
     */
    private static long sMaxMemory = 0;

    /**
     * Cached classification; any non-null value, UN_KNOW included, is returned unchanged on later
     * calls.
     */
    private static DeviceLevel sDeviceLevel = null;

    /**
     * Pattern.matches needs the whole name to fit, so only cpu0 to cpu9 match, entries such as
     * cpufreq or cpuidle are excluded, and at most ten directories are counted.
     */
    private static final FileFilter CPU_FILE_FILTER = new FileFilter() {
        @Override
        public boolean accept(File file) {
            return Pattern.matches("cpu[0-9]", file.getName());
        }
    };

    public enum DeviceLevel {
        BEST(4),
        HIGH(3),
        MIDDLE(2),
        LOW(1),
        BAD(-1),
        UN_KNOW(0);
        
        /**
         * Higher means a stronger device; BAD ranks below UN_KNOW with -1.
         */
        int level;

        private DeviceLevel(int level) {
            this.level = level;
        }
    }

    // Classifies the device by total RAM first, then by RAM combined with CPU core count.
    public static DeviceLevel getDeviceLevel(Context context) {
        if (sDeviceLevel != null) {
            return sDeviceLevel;
        }
        long totalMemory = getTotalMemory(context);
        int cpuCount = getCpuCount();
        // Thresholds are in bytes: above 6 GiB is BEST and above 4 GiB is HIGH whatever the core
        // count, and below that cores decide. For example, 3 GiB with 8 cores is MIDDLE, 3 GiB
        // with 4 cores falls through to LOW, and 1 GiB or only 2 cores gives BAD.
        if (totalMemory <= 0) {
            sDeviceLevel = DeviceLevel.UN_KNOW;
        } else if (totalMemory > 6442450944L) {
            sDeviceLevel = DeviceLevel.BEST;
        } else if (totalMemory > 4294967296L) {
            sDeviceLevel = DeviceLevel.HIGH;
        } else if (cpuCount <= 0) {
            sDeviceLevel = DeviceLevel.UN_KNOW;
        } else if (totalMemory > 2147483648L && cpuCount > 4) {
            sDeviceLevel = DeviceLevel.MIDDLE;
        } else if (totalMemory <= 1073741824 || cpuCount <= 2) {
            sDeviceLevel = DeviceLevel.BAD;
        } else {
            sDeviceLevel = DeviceLevel.LOW;
        }
        return sDeviceLevel;
    }

    public static int getCpuCount() {
        if (sCpuCount > 0) {
            return sCpuCount;
        }
        int count;
        try {
            // Tries the possible range, then the present range, then counting cpuN directories,
            // each only if the previous one gave 0. A NumberFormatException from readCpuIndex is
            // not caught there and lands in the catch below.
            count = readCpuIndex("/sys/devices/system/cpu/possible");
            if (count == 0) {
                count = readCpuIndex("/sys/devices/system/cpu/present");
            }
            if (count == 0) {
                count = countCpuDirs("/sys/devices/system/cpu/");
            }
        } catch (Exception e) {
            count = 0;
        }
        // Falling back to one core means callers never see 0 and the positive-value cache check
        // succeeds on the next call.
        if (count == 0) {
            count = 1;
        }
        sCpuCount = count;
        return count;
    }

    private static int countCpuDirs(String path) {
        File[] listFiles = new File(path).listFiles(CPU_FILE_FILTER);
        // listFiles returns null when the path is missing or not a directory, which is reported as
        // 0 cores.
        if (listFiles == null) {
            return 0;
        }
        return listFiles.length;
    }

    // Parses a range like "0-7" and returns the number of cores it covers.
    private static int readCpuIndex(String path) {
        FileInputStream fileInputStream = null;
        int count = 0;
        try {
            fileInputStream = new FileInputStream(path);
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(fileInputStream, "UTF-8"));
            String readLine = bufferedReader.readLine();
            bufferedReader.close();
            // The whole line must fit, so only ranges starting at 0 count: "0-7" gives 7 + 1 = 8,
            // while a lone "0" or a list such as "0-3,5" gives 0 and sends the caller to its next
            // source.
            if (readLine != null && readLine.matches("0-[\\d]+$")) {
                count = Integer.parseInt(readLine.substring(2)) + 1;
            }
        } catch (IOException e) {
        } finally {
            IOUtils.closeQuietly(fileInputStream);
        }
        return count;
    }

    public static String getMaxCpuFreqText() {
        long maxCpuFreq = getMaxCpuFreq();
        return maxCpuFreq > 0 ? String.valueOf(maxCpuFreq) : "N/A";
    }

    public static String getMinCpuFreqText() {
        long minCpuFreq = getMinCpuFreq();
        return minCpuFreq > 0 ? String.valueOf(minCpuFreq) : "N/A";
    }

    public static long getMaxCpuFreq() {
        if (sMaxCpuFreq > 0) {
            return sMaxCpuFreq;
        }
        long maxFreq = 0;
        try {
            // Starts one cat subprocess per core and keeps the largest value read; getCpuCount is
            // cached after its first call, so the loop bound is cheap.
            for (int i = 0; i < getCpuCount(); i++) {
                String[] command = {"/system/bin/cat", "/sys/devices/system/cpu/cpu" + i + "/cpufreq/cpuinfo_max_freq"};
                ProcessBuilder processBuilder = new ProcessBuilder(command);
                InputStream inputStream = null;
                Process process = null;
                try {
                    process = processBuilder.start();
                    inputStream = process.getInputStream();
                    // A core whose output parses to the 0 default never raises the maximum.
                    long parseLong = NumberUtils.parseLong(new BufferedReader(new InputStreamReader(inputStream)).readLine(), 0L);
                    if (parseLong > maxFreq) {
                        maxFreq = parseLong;
                    }
                } finally {
                    // Closing the stream and destroying the process inside the loop keeps only one
                    // subprocess alive at a time.
                    IOUtils.closeQuietly(inputStream);
                    if (process != null) {
                        process.destroy();
                    }
                }
            }
        } catch (IOException e) {
            sMaxCpuFreq = 0;
        }
        // Stored even when 0, but the guard at the top only trusts positive values, so a 0 result
        // is computed again on the next call.
        sMaxCpuFreq = maxFreq;
        return maxFreq;
    }

    public static long getMinCpuFreq() {
        long result = 0;
        if (sMinCpuFreq > 0) {
            return sMinCpuFreq;
        }
        // Long.MAX_VALUE marks that no core was read; if it survives the loop, the result is 0 and
        // nothing is cached.
        long minFreq = Long.MAX_VALUE;
        try {
            for (int i = 0; i < getCpuCount(); i++) {
                String[] command = {"/system/bin/cat", "/sys/devices/system/cpu/cpu" + i + "/cpufreq/cpuinfo_min_freq"};
                ProcessBuilder processBuilder = new ProcessBuilder(command);
                InputStream inputStream = null;
                Process process = null;
                try {
                    process = processBuilder.start();
                    inputStream = process.getInputStream();
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                    long parseLong = NumberUtils.parseLong(bufferedReader.readLine(), 0L);
                    // A core whose output parses to the 0 default lowers the minimum to 0; that 0
                    // is returned and, failing the positive guard, is read again next call.
                    if (parseLong < minFreq) {
                        minFreq = parseLong;
                    }
                    bufferedReader.close();
                } finally {
                    IOUtils.closeQuietly(inputStream);
                    if (process != null) {
                        process.destroy();
                    }
                }
            }
        } catch (IOException e) {
        }
        if (minFreq != Long.MAX_VALUE) {
            result = minFreq;
            sMinCpuFreq = minFreq;
        }
        return result;
    }

    public static String getMaxMemoryText(Context context) {
        long maxMemory = getMaxMemory(context);
        return maxMemory > 0 ? String.valueOf(maxMemory) : "N/A";
    }

    public static String getTotalMemoryText(Context context) {
        long totalMemory = getTotalMemory(context);
        return totalMemory > 0 ? String.valueOf(totalMemory) : "N/A";
    }

    public static long getTotalMemory(Context context) {
        if (sTotalMemory > 0) {
            return sTotalMemory;
        }
        // On API 16 and up with a context, one MemoryInfo query fills total memory, threshold and
        // heap limit together. Otherwise MemTotal from /proc/meminfo is returned uncached and
        // sMaxMemory stays 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && context != null) {
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            ActivityManager activityManager = (ActivityManager) context.getSystemService("activity");
            activityManager.getMemoryInfo(memoryInfo);
            sTotalMemory = memoryInfo.totalMem;
            sMemoryThreshold = memoryInfo.threshold;
            sMaxMemory = Runtime.getRuntime().maxMemory();
            // Runtime reports Long.MAX_VALUE when the heap has no limit, so the memory class in MB
            // is used instead; 256 becomes 268435456 bytes.
            if (sMaxMemory == Long.MAX_VALUE) {
                sMaxMemory = ((long) activityManager.getMemoryClass()) * 1024 * 1024;
            }
        } else {
            return readMemInfo("MemTotal:");
        }
        return sTotalMemory;
    }

    // Reads the value (in kB) of the given key from /proc/meminfo and returns it in bytes.
    public static long readMemInfo(String key) {
        long result = 0;
        if (TextUtils.isEmpty(key)) {
            return result;
        }
        BufferedReader bufferedReader = null;
        try {
            bufferedReader = new BufferedReader(new InputStreamReader(new FileInputStream("/proc/meminfo"), "UTF-8"));
            String readLine = bufferedReader.readLine();
            while (true) {
                if (readLine == null) {
                    return result;
                }
                // Each line is a label, a number and a unit separated by whitespace, so split[0]
                // is the label with its colon and the key must include that colon.
                String[] split = readLine.split("\\s+");
                if (key.equals(split[0])) {
                    // For example, "MemTotal: 3858732 kB" yields 3858732 × 1024 = 3951341568.
                    return ((long) Integer.parseInt(split[1])) * 1024;
                }
                readLine = bufferedReader.readLine();
            }
        } catch (Exception e) {
        } finally {
            IOUtils.closeQuietly(bufferedReader);
        }
        return result;
    }

    public static long getMaxMemory(Context context) {
        if (sMaxMemory > 0) {
            return sMaxMemory;
        }
        // Called only to fill sMaxMemory; on the /proc/meminfo fallback path it stays 0 and
        // getMaxMemoryText shows N/A.
        getTotalMemory(context);
        return sMaxMemory;
    }

    public static long getAvailMemory(Context context) {
        // Not cached, because available memory changes between calls; the fallback gives 0 if the
        // MemAvailable label is absent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && context != null) {
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            ((ActivityManager) context.getSystemService("activity")).getMemoryInfo(memoryInfo);
            return memoryInfo.availMem;
        } else {
            return readMemInfo("MemAvailable:");
        }
    }

    @SuppressLint({"DefaultLocale"})
    public static JSONObject fillDeviceInfo(JSONObject jSONObject, Context context) {
        // Any exception stops filling, so the object may come back with only some keys set; the
        // same instance passed in is returned.
        try {
            jSONObject.put("deviceLevel", getDeviceLevel(context));
            // Bytes are divided by 1048576 and printed with two decimals, so 3221225472 becomes
            // "3072.00 MB"; String.format uses the default locale, so the decimal separator can
            // vary.
            jSONObject.put("MemoryTotal", String.format("%.2f MB", Float.valueOf((((float) getTotalMemory(context)) * 1.0f) / 1048576.0f)));
            jSONObject.put("MemoryAvailable", String.format("%.2f MB", Float.valueOf((((float) getAvailMemory(context)) * 1.0f) / 1048576.0f)));
        } catch (Exception e) {
        }
        return jSONObject;
    }
}
