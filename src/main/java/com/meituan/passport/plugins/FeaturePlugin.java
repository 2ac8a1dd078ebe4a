package com.meituan.passport.plugins;

/**
 * Tells whether the app enables the optional passport features; by default not.
 */
public class FeaturePlugin {
    public boolean isAvailable() {
        return false;
    }
}
