/*
 * Works out this process's CPU share from how much its tick counters grew, compared with the
 * growth in whole-system ticks between two reads. The previous totals are kept in fields, so each
 * call depends on the last one: the first call only records a baseline and returns 0. Returns -1
 * when /proc/stat is empty, when a line has too few fields, or when system ticks did not advance.
 */
package com.meituan.metrics.sampler.cpu;

import com.sankuai.common.utils.IOUtils;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;

class ProcStatCpuReader implements CpuReader {
    /**
     * Zero means no baseline has been taken yet.
     */
    private long lastTotal = 0;
    private long lastProcess = 0;

    @Override
    public double read() throws Throwable {
        double percent = -1;
        BufferedReader procStatReader = null;
        BufferedReader procSelfStatReader = null;
        try {
            procStatReader = new BufferedReader(new InputStreamReader(new FileInputStream("/proc/stat")), 1000);
            String statline = procStatReader.readLine();
            // An empty first line returns -1 before the second file is opened.
            if (statline == null) {
                return percent;
            }
            procSelfStatReader = new BufferedReader(new InputStreamReader(new FileInputStream("/proc/self/stat")), 1000);
            String selfStat = procSelfStatReader.readLine();
            percent = computeUsagePercent(statline, selfStat);
        } finally {
            IOUtils.closeQuietly(procStatReader);
            IOUtils.closeQuietly(procSelfStatReader);
        }
        return percent;
    }

    private long computeUsagePercent(String statline, String selfStat) {
        // The line starts with the cpu label and two spaces, so a single-space split leaves an
        // empty token at index 1, and the counters begin at index 2.
        String[] arrayString = statline.split(" ");
        long percent = -1;
        if (arrayString.length >= 9) {
            long type = Long.parseLong(arrayString[2]);
            long nice = Long.parseLong(arrayString[3]);
            long system = Long.parseLong(arrayString[4]);
            long idle = Long.parseLong(arrayString[5]);
            long ioWait = Long.parseLong(arrayString[6]);
            long irq = Long.parseLong(arrayString[7]);
            long softIrq = Long.parseLong(arrayString[8]);
            long total = type + nice + system + idle + ioWait + irq + softIrq;
            String[] arrayStringSelf = selfStat.split(" ");
            if (arrayStringSelf.length >= 17) {
                long userTime = Long.parseLong(arrayStringSelf[13]);
                long kernelTime = Long.parseLong(arrayStringSelf[14]);
                long blockTime = Long.parseLong(arrayStringSelf[15]);
                long viceTime = Long.parseLong(arrayStringSelf[16]);
                // Sum of the four counters at indices 13 to 16 of the process's stat line, counted
                // in clock ticks like the system total.
                long process = userTime + kernelTime + blockTime + viceTime;

                // For example, system ticks rising by 200 and process ticks by 30 give 100 * 30 /
                // 200 = 15; long division truncates, so 31 would still give 15.
                if (lastTotal != 0) {
                    long differ = total - lastTotal;
                    long differProcess = process - lastProcess;
                    // If system ticks did not advance, -1 is returned, but the baseline below is
                    // still updated.
                    if (differ > 0) {
                        percent = 100 * differProcess / differ;
                    }
                } else {
                    percent = 0;
                }
                lastTotal = total;
                lastProcess = process;
            }
        }
        return percent;
    }

    public ProcStatCpuReader() {
        lastTotal = 0;
        lastProcess = 0;
    }
}
