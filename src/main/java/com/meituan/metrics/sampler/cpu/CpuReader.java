package com.meituan.metrics.sampler.cpu;

/** CPU use of this process in percent; negative when it can't be read. */
interface CpuReader {
    double read() throws Throwable;
}
