package com.meituan.passport.plugins;

/**
 * Whether this device is in the experiment group of a passport A/B test; by default not.
 */
public class ABStrategyPlugin {
    public boolean hitABStrategy() {
        return false;
    }
}
