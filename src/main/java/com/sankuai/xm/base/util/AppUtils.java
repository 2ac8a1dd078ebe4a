package com.sankuai.xm.base.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.sankuai.xm.base.lifecycle.LifecycleManager;

import java.util.UUID;

public class AppUtils {
    /**
     * A null packageName falls back to the context's own package.
     */
    public static String resolvePackageName(Context context, String packageName) {
        return packageName == null ? context.getPackageName() : packageName;
    }

    /**
     * The channel the app reports under: its mode id.
     */
    public static String getChannel(Context context, long mode) {
        return String.valueOf(mode);
    }

    /**
     * Uses the context held by LifecycleManager rather than one passed in.
     */
    public static String getDeviceId() {
        return EnvUtils.getDeviceId(LifecycleManager.getInstance().getContext());
    }

    public static String getVersionName(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            // Gives an empty string when versionName is null or the package lookup throws.
            return name == null ? "" : name;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * A random id made once per install and kept in the app's preferences.
     */
    public static synchronized String getUniqueId(Context context) {
        // The method is synchronized so two first calls cannot each generate and store a different
        // id. The id is kept under "unique_id" in private prefs "xm_sdk_app". apply writes to disk
        // asynchronously, but later reads of the same prefs see the new value at once.
        if (context == null) {
            return "";
        }
        SharedPreferences prefs = context.getSharedPreferences("xm_sdk_app", Context.MODE_PRIVATE);
        String id = prefs.getString("unique_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("unique_id", id).apply();
        }
        return id;
    }
}
