/*
 * Holds a process-wide launch configuration: an override set by setConfig wins over the default
 * taken from DefaultConfigProvider at class load, and passing null to setConfig has the same
 * effect as clearOverride.
 */
package com.meituan.android.yoda.config.launch;

import android.support.annotation.Nullable;

import com.meituan.android.yoda.DefaultConfigProvider;

public class LaunchConfigHolder {

    private static LaunchConfig defaultConfig = DefaultConfigProvider.getLaunchConfig();
    private static LaunchConfig overrideConfig;

    private LaunchConfigHolder() {
    }

    public static LaunchConfig getConfig() {
        return overrideConfig != null ? overrideConfig : defaultConfig;
    }

    public static void setConfig(@Nullable LaunchConfig config) {
        clearOverride();
        overrideConfig = config;
    }

    public static void clearOverride() {
        overrideConfig = null;
    }
}
