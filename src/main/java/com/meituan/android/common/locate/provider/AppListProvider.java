package com.meituan.android.common.locate.provider;

import android.content.Context;

import com.meituan.android.common.locate.log.LogFlusher;
import com.meituan.android.common.locate.reporter.LocatorPrefs;

/**
 * Collects the installed-app list when the location server asked for it ("is_upload_applist").
 * No collection server is part of this build: the count is written to the location log.
 */
public class AppListProvider {
    private static volatile AppListProvider instance;
    private final Context context;

    private AppListProvider(Context context) {
        this.context = context.getApplicationContext();
    }

    public static AppListProvider getInstance(Context context) {
        if (instance == null) {
            synchronized (AppListProvider.class) {
                if (instance == null) {
                    instance = new AppListProvider(context);
                }
            }
        }
        return instance;
    }

    public void collect() {
        if (!LocatorPrefs.getPreferences(context).getBoolean("is_upload_applist", false)) {
            return;
        }
        int count = context.getPackageManager().getInstalledPackages(0).size();
        LogFlusher.log("AppListProvider", "installed apps: " + count);
    }
}
