/*
 * Caches the app version name and device uuid in a singleton that is created lazily, once, from
 * the first context passed in.
 */
package com.meituan.android.common.unionid.oneid.util;

import android.content.Context;

import com.meituan.uuid.GetUUID;

/** The device and app values sent along with API calls. */
public class DeviceInfo {
    private static volatile DeviceInfo instance;
    public final String version;
    public final String uuid;

    private DeviceInfo(Context context) {
        String versionName = "";
        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception ignored) {
        }
        // A failed package lookup leaves the version as an empty string.
        version = versionName;
        uuid = GetUUID.getInstance().getUUID(context);
    }

    public static DeviceInfo getInstance(Context context) {
        if (instance == null) {
            // Double-checked locking on the volatile field creates the instance once, even when
            // threads race.
            synchronized (DeviceInfo.class) {
                if (instance == null) {
                    instance = new DeviceInfo(context);
                }
            }
        }
        return instance;
    }
}
