package com.meituan.android.common.holmes;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/** Holmes' saved state: the trace blacklist and the app hash it was made under. */
public class HolmesStorage {
    private static final HolmesStorage INSTANCE = new HolmesStorage();

    public static HolmesStorage getInstance() {
        return INSTANCE;
    }

    private SharedPreferences preferences() {
        Context context = Holmes.getContext();
        return context == null ? null : context.getSharedPreferences("holmes", Context.MODE_PRIVATE);
    }

    public String getSavedAppHash() {
        SharedPreferences preferences = preferences();
        return preferences == null ? null : preferences.getString("app_hash", null);
    }

    public void saveAppHash(String hash) {
        SharedPreferences preferences = preferences();
        if (preferences != null) {
            preferences.edit().putString("app_hash", hash).apply();
        }
    }

    public Set<String> getBlacklist() {
        SharedPreferences preferences = preferences();
        Set<String> saved = preferences == null ? null : preferences.getStringSet("blacklist", null);
        return saved == null ? null : new HashSet<>(saved);
    }

    public void saveBlacklist(Set<String> blacklist) {
        SharedPreferences preferences = preferences();
        if (preferences != null) {
            preferences.edit().putStringSet("blacklist", new HashSet<>(blacklist)).apply();
        }
    }
}
