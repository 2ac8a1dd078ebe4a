/*
 * Measures this process's CPU usage by running top once for the current pid and reading one column
 * of the matching output line. The constructor counts CPU cores once, and read divides top's
 * figure by that count. read returns -1 when no output line contains the pid with at least 12
 * fields after it.
 */
package com.meituan.metrics.sampler.cpu;

import com.sankuai.common.utils.IOUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;

class TopCpuReader implements CpuReader {
    private int cpuCount = 1;

    @Override
    public double read() throws Throwable {
        double percent = -1;
        BufferedReader topReader = null;
        Process process = null;
        try {
            process = Runtime.getRuntime().exec("top -n 1 -p " + android.os.Process.myPid());
            topReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = topReader.readLine()) != null) {
                // Any line containing the pid digits passes this check, so the substring and
                // field-count checks below do the real filtering.
                if (!line.contains("" + android.os.Process.myPid())) {
                    continue;
                }
                // Cutting the line at the pid drops any leading columns, so field indexes count
                // from the pid column.
                line = line.substring(line.indexOf(String.valueOf(android.os.Process.myPid())));
                String[] arrayString = line.trim().split("\\s+");
                if (arrayString.length < 12) {
                    continue;
                }
                // Field 8 counted from the pid is read as a percent of one core, e.g. 200 with 8
                // cores gives 25.
                percent = Double.parseDouble(arrayString[8]) / cpuCount;
                break;
            }
        } finally {
            // The reader is closed and the child process destroyed even when exec or parsing
            // throws.
            IOUtils.closeQuietly(topReader);
            if (process != null) {
                process.destroy();
            }
        }
        return percent;
    }

    private int countCpuCores() {
        java.io.File dir = new java.io.File("/sys/devices/system/cpu/");

        // Accepts only names that are "cpu" followed by digits, such as cpu0 or cpu12, rejecting
        // entries like cpufreq or cpuidle.
        java.io.File[] files = dir.listFiles(new java.io.FileFilter() {
            @Override
            public boolean accept(java.io.File pathname) {
                final String cpuPattern = "cpu";
                String name = pathname.getName();
                if (name.startsWith(cpuPattern)) {
                    for (int i = cpuPattern.length(); i < name.length(); i++) {
                        if (name.charAt(i) < '0' || name.charAt(i) > '9') {
                            return false;
                        }
                    }
                    return true;
                }
                return false;
            }
        });
        int cpuCount = files == null ? 0 : files.length;
        // Falling back to 1 keeps read from dividing by zero when the directory is unreadable or
        // empty.
        if (cpuCount == 0) {
            cpuCount = 1;
        }
        return cpuCount;
    }

    public TopCpuReader() {
        cpuCount = countCpuCores();
    }
}
