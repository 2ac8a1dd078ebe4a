package com.meituan.android.common.statistics.Interface;

/** What the host app tells the statistics SDK about itself. */
public interface IEnvironment {
    /** The app name the statistics servers know it by; empty for the package's label. */
    String getAppName();
}
