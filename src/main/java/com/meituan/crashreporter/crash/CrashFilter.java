package com.meituan.crashreporter.crash;

/** Decides whether a crash log is reported. */
public interface CrashFilter {
    boolean accept(String logString, boolean useLx);
}
