package com.meituan.android.yoda.config.launch;

/**
 * How the verification screens are launched; the built-in one comes from DefaultConfigProvider.
 */
public class LaunchConfig {
}
