package com.meituan.android.yoda;

import com.meituan.android.yoda.config.launch.LaunchConfig;

/**
 * The built-in configuration of the verification SDK.
 */
public final class DefaultConfigProvider {
    private DefaultConfigProvider() {
    }

    public static LaunchConfig getLaunchConfig() {
        return new LaunchConfig();
    }
}
