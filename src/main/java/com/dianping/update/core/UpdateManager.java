/*
 * Process-wide entry point that wraps an UpdateController and tracks the foreground activity. init
 * creates the single instance once; later calls return that instance and ignore their arguments.
 * getInstance returns null until init has run, and most methods simply forward to the controller.
 */
package com.dianping.update.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.dianping.update.model.DownloadState;
import com.dianping.update.model.UpdateInfo;

public class UpdateManager {

    private static UpdateManager instance;
    private static volatile boolean initialized;
    private Application application;
    /**
     * Holds the resumed activity only between onActivityResumed and onActivityPaused, and is null
     * otherwise, for example during a switch between activities.
     */
    private Activity activity;
    private UpdateController controller;

    public static synchronized UpdateManager init(final Application application, @NonNull UpdateController controller) {
        if (instance == null) {
            instance = new UpdateManager(application, controller);
            initialized = true;
        }
        return instance;
    }

    public static synchronized UpdateManager getInstance() {
        // not null when init
        return instance;
    }

    private UpdateManager(Application application, UpdateController controller) {
        this.application = application;
        // These callbacks keep activity pointing at whichever activity is resumed, so getActivity
        // returns null while none is.
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {
                UpdateManager.this.activity = activity;
            }

            @Override
            public void onActivityPaused(Activity activity) {
                UpdateManager.this.activity = null;
            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });
        this.controller = controller;
    }

    /**
     * Each call reruns the controller's checkUpdate, which may also change stored download state.
     */
    public boolean isUpdateAvailable() {
        return controller.checkUpdate();
    }

    public void startDownload(String updateUrl, VisibilityType visibility) {
        controller.startDownload(updateUrl, visibility);
    }
    public void  cancelDownload(){
        controller.cancelDownload();
    }
    public void checkInstall(@NonNull Context context) {
        controller.checkInstall(context);
    }

    public UpdateInfo getUpdateInfo() {
        return controller.getUpdateInfo();
    }

    public void setUpdateInfo(UpdateInfo updateInfo) {
        controller.setUpdateInfo(updateInfo);
    }


    /**
     * True when the info's expiredVersionCode is at least the controller's latest version code;
     * for example, 120 against 100 gives true. For DefaultUpdateManager, that code is the
     * configured minimum.
     */
    public boolean isUpToDate() {
        return getUpdateInfo().expiredVersionCode >= controller.getLatestVersionCode();
    }

    public UpdateController getController() {
        return controller;
    }

    public DownloadState getUpdateState() {
        return controller.getUpdateState();
    }

    public Activity getActivity() {
        return activity;
    }
}
