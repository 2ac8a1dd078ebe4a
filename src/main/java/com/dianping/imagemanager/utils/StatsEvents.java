/*
 * Sends named metric events to the dispatcher held by ImageRuntime, stamping each with the current
 * time and a network type from the runtime's cache helper. Every method is a no-op while the
 * dispatcher is null, so calls made before it is set are lost.
 */
package com.dianping.imagemanager.utils;

import com.dianping.imagemanager.base.ImageRuntime;

import java.util.Random;

public class StatsEvents {
    private static final Random random = new Random();

    public static void reportEvent(String name, int code1, int code2, int code3, int value) {
        if (ImageRuntime.getInstance().dispatcher != null) {
            ImageRuntime.getInstance().dispatcher.report(System.currentTimeMillis(), name, getNetworkType(), 0, code1, code2, code3, value);
        }

    }

    /**
     * Sends with probability sampleThreshold/sampleRange: nextInt picks 0..sampleRange-1, so
     * threshold 5 and range 100 report about 5% of calls; sampleRange must be positive or nextInt
     * throws.
     */
    public static void reportSampledEvent(String name, int code1, int code2, int code3, int value, int sampleThreshold, int sampleRange) {
        if (ImageRuntime.getInstance().dispatcher != null && random.nextInt(sampleRange) < sampleThreshold) {
            ImageRuntime.getInstance().dispatcher.report(System.currentTimeMillis(), name, getNetworkType(), 0, code1, code2, code3, value);
        }

    }

    public static void reportEventWithExtra(String name, int code1, int code2, int code3, int value, int extra) {
        if (ImageRuntime.getInstance().dispatcher != null) {
            ImageRuntime.getInstance().dispatcher.report(System.currentTimeMillis(), name, getNetworkType(), 0, code1, code2, code3, value, null, extra);
        }

    }

    public static void reportEventWithMessage(String name, int code1, int code2, int code3, int value, String message) {
        if (ImageRuntime.getInstance().dispatcher != null) {
            ImageRuntime.getInstance().dispatcher.report(System.currentTimeMillis(), name, getNetworkType(), 0, code1, code2, code3, value, null, message);
        }

    }

    /**
     * Falls back to 0 when no cache helper is set.
     */
    public static int getNetworkType() {
        return ImageRuntime.getInstance().cacheHelper == null ? 0 : ImageRuntime.getInstance().cacheHelper.getNetworkType();
    }
}
