/*
 * Reads the host app's package name, label, version name and manifest "channel" meta-data once, in
 * the constructor, and exposes them as public fields of a lazily built singleton. appId is read
 * before any package lookup, so it is set even when a later lookup fails. Such a failure is logged
 * and leaves the fields not yet read null.
 */
package com.meituan.android.common.locate.provider;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.meituan.android.common.locate.util.LogUtils;

/**
 * Who the host app is, as the locate server is told.
 */
public class AppInfoHolder {
    private static volatile AppInfoHolder instance;

    public String appId;
    public String appName;
    public String appVersion;
    /**
     * The "channel" meta-data of the host's manifest, if any.
     */
    public String channel;

    private AppInfoHolder(Context context) {
        appId = context.getPackageName();
        PackageManager pm = context.getPackageManager();
        try {
            // GET_META_DATA is what makes info.metaData filled; without it channel would stay
            // null.
            ApplicationInfo info = pm.getApplicationInfo(appId, PackageManager.GET_META_DATA);
            appName = String.valueOf(info.loadLabel(pm));
            if (info.metaData != null) {
                channel = info.metaData.getString("channel");
            }
            appVersion = pm.getPackageInfo(appId, 0).versionName;
        } catch (Throwable e) {
            LogUtils.log(AppInfoHolder.class, e);
        }
    }

    public static AppInfoHolder getInstance(Context context) {
        if (instance == null) {
            synchronized (AppInfoHolder.class) {
                if (instance == null) {
                    // Builds from the application context so an activity passed in is not held;
                    // the context of any later call is ignored.
                    instance = new AppInfoHolder(context.getApplicationContext());
                }
            }
        }
        return instance;
    }
}
