package com.meituan.passport.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.meituan.android.cipstorage.CipStorageCenter;

import java.util.Map;

/**
 * Moves the values an older version kept in a preference file into the storage channel that
 * replaced it, once; the old file is emptied.
 */
public class PrefMigrator {
    public static void migrate(Context context, String channel, String oldPrefName) {
        SharedPreferences old = context.getSharedPreferences(oldPrefName, Context.MODE_PRIVATE);
        Map<String, ?> values = old.getAll();
        if (values.isEmpty()) {
            return;
        }
        CipStorageCenter storage = CipStorageCenter.instance(context, channel);
        for (Map.Entry<String, ?> entry : values.entrySet()) {
            if (entry.getValue() instanceof Integer) {
                storage.setInteger(entry.getKey(), (Integer) entry.getValue());
            } else if (entry.getValue() instanceof String) {
                storage.setString(entry.getKey(), (String) entry.getValue());
            }
        }
        old.edit().clear().apply();
    }
}
