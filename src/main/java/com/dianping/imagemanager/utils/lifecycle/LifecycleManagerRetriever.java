/*
 * Hands out one LifecycleManager per Activity from a shared singleton, creating it on first
 * request, and calls that manager's onDestroy when the application reports the Activity destroyed.
 * The first get registers the singleton for activity callbacks on that Activity's Application;
 * only the destroyed callback does any work.
 */
package com.dianping.imagemanager.utils.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * One LifecycleManager per live Activity, fed by the application's activity callbacks.
 */
class LifecycleManagerRetriever implements Application.ActivityLifecycleCallbacks {
    private static final LifecycleManagerRetriever INSTANCE = new LifecycleManagerRetriever();
    /**
     * A plain HashMap keyed by Activity; an entry leaves only in onActivityDestroyed.
     */
    private final Map<Activity, LifecycleManager> managers = new HashMap<>();
    /**
     * Set under the lock on the first get, so the callbacks are registered once however many
     * Activities ask.
     */
    private boolean registered;

    static LifecycleManagerRetriever getInstance() {
        return INSTANCE;
    }

    synchronized LifecycleManager get(Activity activity) {
        if (!registered) {
            activity.getApplication().registerActivityLifecycleCallbacks(this);
            registered = true;
        }
        LifecycleManager manager = managers.get(activity);
        if (manager == null) {
            manager = new LifecycleManager();
            managers.put(activity, manager);
        }
        return manager;
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        LifecycleManager manager;
        synchronized (this) {
            // The entry is removed under the lock but the manager is told outside it, so listener
            // code never runs while this lock is held.
            manager = managers.remove(activity);
        }
        // Null when get was never called for this Activity.
        if (manager != null) {
            manager.onDestroy();
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
