/*
 * Returns ProcStatCpuReader below Android O (API 26) and TopCpuReader, which runs top, from O on.
 */
package com.meituan.metrics.sampler.cpu;

import android.os.Build;

public class CpuReaderFactory {
    public static CpuReader create() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return new ProcStatCpuReader();
        }
        return new TopCpuReader();
    }
}
