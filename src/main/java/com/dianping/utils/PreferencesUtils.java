/*
 * Reads and writes single string values in private preference files named by the caller.
 */
package com.dianping.utils;

import android.content.Context;

/** String preferences by file and key. */
public class PreferencesUtils {

    public static void putString(Context context, String file, String key, String value) {
        // apply saves to disk in the background, but a getString right after it already returns
        // the new value.
        context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    public static String getString(Context context, String file, String key, String defaultValue) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, defaultValue);
    }
}
