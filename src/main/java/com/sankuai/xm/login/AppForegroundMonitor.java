/*
 * Tracks whether the app is in the foreground by counting started activities through Application
 * lifecycle callbacks on one shared instance. The callbacks are registered the first time
 * monitoring is enabled with the Application context. A count going from 0 to 1 records state 0
 * and notifies LoginManager. Dropping back to 0 records state 1 and notifies again.
 */
package com.sankuai.xm.login;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

/**
 * 程序是否在前台的监控
 */

public class AppForegroundMonitor implements Application.ActivityLifecycleCallbacks {

    // 0: 前台, 1: 后台
    private int foregroundState = 0;
    /**
     * Disabling suppresses only the transition logging and notifications, not the counting.
     */
    private boolean enabled = true;
    /**
     * Activities between onStart and onStop: A starts (1), B starts (2), A stops (1), so no
     * transition is reported.
     */
    private int startedCount = 0;
    /**
     * Prevents registering the callbacks twice.
     */
    private boolean registered = false;
    private static final AppForegroundMonitor instance = new AppForegroundMonitor();

    /**
     * The callbacks write the state through this same method, so a direct call is replaced at the
     * next transition.
     */
    public static synchronized void setForegroundState(int nState) {
        instance.foregroundState = nState;
    }

    /**
     * Ignored unless context is the Application. Then the flag changes, and the callbacks stay
     * registered after the first enable so the started count stays current.
     */
    public static void setMonitoringEnabled(Context context, boolean enable) {
        if (context instanceof Application) {
            instance.enabled = enable;
            if (enable && !instance.registered) {
                instance.registered = true;
                ((Application)context).registerActivityLifecycleCallbacks(instance);
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {

        // Checked before incrementing so only the first started activity reports foreground.
        if (startedCount == 0 && enabled) {
            LoginLogger.logLoginInfo("StateManager::onActivityStarted:: >>>>>>>>>>>>>>>>>>>切换到前台");
            setForegroundState(0);
            LoginManager.getInstance().onAppStateChanged(0);
        }
        startedCount ++;
    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Decremented first so the last stopped activity brings the count to 0.
        startedCount --;
        if (startedCount == 0 && enabled) {
            LoginLogger.logLoginInfo("StateManager::onActivityStopped:: >>>>>>>>>>>>>>>>>>>切换到后台");
            setForegroundState(1);
            LoginManager.getInstance().onAppStateChanged(1);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
