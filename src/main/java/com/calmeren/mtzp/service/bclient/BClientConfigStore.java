/*
 * Reads and writes the four BClientConfig fields in the private BCLIENT_CONFIG preferences file.
 * load builds a fresh object on every call, defaulting to false and empty strings, and isEnabled
 * and getUrl reread the file each time rather than caching.
 */
package com.calmeren.mtzp.service.bclient;

import android.content.Context;
import android.content.SharedPreferences;

import com.calmeren.mtzp.init.ZPApplication;

/** Keeps the {@link BClientConfig} in preferences. */
public class BClientConfigStore {
    private static final BClientConfigStore instance = new BClientConfigStore();

    public static BClientConfigStore getInstance() {
        return instance;
    }

    /**
     * Looked up on each call rather than kept, so it needs ZPApplication's instance set before
     * first use.
     */
    private SharedPreferences preferences() {
        return ZPApplication.getAppContext().getSharedPreferences("BCLIENT_CONFIG", Context.MODE_PRIVATE);
    }

    public BClientConfig load() {
        SharedPreferences preferences = preferences();
        BClientConfig config = new BClientConfig();
        config.enabled = preferences.getBoolean("enabled", false);
        config.url = preferences.getString("url", "");
        config.host = preferences.getString("host", "");
        config.path = preferences.getString("path", "");
        return config;
    }

    public void save(BClientConfig config) {
        // apply writes to disk asynchronously but updates the in-memory preferences at once, so a
        // load right after sees the new values.
        preferences().edit().putBoolean("enabled", config.enabled).putString("url", config.url)
                .putString("host", config.host).putString("path", config.path).apply();
    }

    public boolean isEnabled() {
        return load().enabled;
    }

    public String getUrl() {
        return load().url;
    }
}
