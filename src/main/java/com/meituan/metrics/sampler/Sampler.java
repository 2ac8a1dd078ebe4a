package com.meituan.metrics.sampler;

import android.app.Activity;

/**
 * A sampler is told when a page comes and goes and is asked for a sample at each tick. Samplers
 * written with start/stop/sample get the page calls through the defaults below.
 */
public interface Sampler {
    default void pageEnter(Activity activity) {
        start(activity);
    }

    default void pageExit(Activity activity) {
        stop(activity);
    }

    default void doSample() {
        sample();
    }

    default double getRealTimeValue() {
        return getLastPss();
    }

    default void start(Activity activity) {
    }

    default void stop(Activity activity) {
    }

    default void sample() {
    }

    default double getLastPss() {
        return 0;
    }
}
