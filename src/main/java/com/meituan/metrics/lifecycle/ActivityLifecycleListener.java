package com.meituan.metrics.lifecycle;

import android.app.Activity;

/** Activity events handed on by ActivityLifecycleMonitor; a listener overrides the ones it needs. */
public interface ActivityLifecycleListener {
    default void onActivityCreated(Activity activity) {
    }

    default void onActivityStarted(Activity activity) {
    }

    default void onActivityResumed(Activity activity) {
    }

    default void onActivityPaused(Activity activity) {
    }

    default void onActivityStopped(Activity activity) {
    }
}
