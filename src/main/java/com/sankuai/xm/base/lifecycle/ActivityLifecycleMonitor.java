/*
 * Keeps weak references to created and resumed activities in a list, newest last. It forwards
 * start, resume, pause, stop and destroy events to LifecycleManager.dispatch as the codes 1 to 5.
 * getTopActivity walks the list from the end, so the most recently created or resumed activity
 * that is alive and not finishing wins. The instance lock guards the list.
 */
package com.sankuai.xm.base.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Follows the app's activities (registered by LifecycleManager.init) to know the top one and to
 * pass their events to the Lifecycle objects bound to them.
 */
public class ActivityLifecycleMonitor implements Application.ActivityLifecycleCallbacks {
    /**
     * Weak references so an activity kept in the list is not held in memory; entries whose
     * activity was collected are pruned by remove.
     */
    private final List<WeakReference<Activity>> activities = new ArrayList<>();

    private ActivityLifecycleMonitor() {
    }

    public static ActivityLifecycleMonitor getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private static class InstanceHolder {
        static final ActivityLifecycleMonitor INSTANCE = new ActivityLifecycleMonitor();
    }

    public synchronized Activity getTopActivity() {
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity activity = activities.get(i).get();
            if (activity != null && !activity.isFinishing()) {
                return activity;
            }
        }
        return null;
    }

    /**
     * Walks backwards so removing an index does not skip the next entry; it also drops entries
     * whose activity was collected.
     */
    private synchronized void remove(Activity activity) {
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity a = activities.get(i).get();
            if (a == null || a == activity) {
                activities.remove(i);
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Removing before adding keeps one entry per activity and moves it to the end of the list.
        remove(activity);
        synchronized (this) {
            activities.add(new WeakReference<>(activity));
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        LifecycleManager.getInstance().dispatch(activity, 1);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Resuming moves the activity to the end, making it the first candidate for
        // getTopActivity.
        remove(activity);
        synchronized (this) {
            activities.add(new WeakReference<>(activity));
        }
        LifecycleManager.getInstance().dispatch(activity, 2);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        LifecycleManager.getInstance().dispatch(activity, 3);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        LifecycleManager.getInstance().dispatch(activity, 4);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Code 5 also makes dispatch drop all Lifecycle objects bound to this activity.
        remove(activity);
        LifecycleManager.getInstance().dispatch(activity, 5);
    }
}
