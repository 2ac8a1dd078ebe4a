package com.dianping.titans.utils;

import android.content.Context;

/**
 * Values that web pages share with the native side (the page's storage bridge), kept in one
 * preference file.
 */
public class StorageUtil {
    private static final String FILE = "titans_shared_storage";

    public static String getSharedValue(Context context, String key) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE).getString(key, null);
    }
}
