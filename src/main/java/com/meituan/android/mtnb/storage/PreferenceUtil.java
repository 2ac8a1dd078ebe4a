/*
 * Saves and reads string values in one private SharedPreferences file named "mtnb_storage", which
 * the storage commands share. The varargs store skips pairs with an empty key and turns a null
 * value into "". It then sends each pair through the single-key store, which writes with an editor
 * and applies it. Reads return "" both for a null context and for a missing key.
 */
package com.meituan.android.mtnb.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;
import android.util.Pair;

final class PreferenceUtil {

    private static final String MTNB_PREFERENCE_NAME = "mtnb_storage";

    /**
     * Store data into share preferences
     */
    final static void store(Context context, Pair<String, String>... items) {
        if (items != null && items.length > 0) {
            for (Pair<String, String> item : items) {
                if (!TextUtils.isEmpty(item.first.toString())) {
                    // A null value is stored as "", so a later read cannot tell it apart from a
                    // key that was never stored.
                    store(context, item.first.toString(), item.second != null ? item.second.toString() : "");
                }
            }
        }
    }

    /**
     * Store key-value pair into share preferences
     */
    final static void store(Context context, String key, String value) {
        if (context == null) {
            return;
        }
        // Each call opens its own editor, so the varargs store makes one separate write per pair.
        SharedPreferences.Editor spe = context.getSharedPreferences(MTNB_PREFERENCE_NAME, Context.MODE_PRIVATE).edit();
        spe.putString(key, value);
        apply(spe);
    }

    private final static void apply(SharedPreferences.Editor spe) {
        if (spe == null) {
            return;
        }
        // apply() returns without waiting for the disk write; commit() is the blocking fallback
        // for platforms below GINGERBREAD, where apply() does not exist.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            spe.apply();
        } else {
            spe.commit();
        }
    }

    final static String getValueByKey(Context context, String key) {
        if (context == null) {
            return "";
        }
        return context.getSharedPreferences(MTNB_PREFERENCE_NAME, Context.MODE_PRIVATE).getString(key, "");
    }
}
