package com.sankuai.xm.base.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.security.SecureRandom;

/**
 * Keys of the per-user databases: a random key per id, made once and kept in the app's private
 * preferences.
 */
public class DBKeyStore {
    public static synchronized String getKey(Context context, String id) {
        SharedPreferences prefs = context.getSharedPreferences("xm_sdk_db_keys", Context.MODE_PRIVATE);
        String key = prefs.getString(id, null);
        if (key == null) {
            byte[] bytes = new byte[32];
            new SecureRandom().nextBytes(bytes);
            key = Base64.encodeToString(bytes, Base64.NO_WRAP);
            prefs.edit().putString(id, key).apply();
        }
        return key;
    }
}
