package com.meituan.android.common.locate.loader;

import java.util.HashMap;
import java.util.Map;

import com.meituan.android.common.locate.LocateConfig;

/**
 * @file ConfigMap.java
 * Stores and fetches configuration values.
 */
public class ConfigMap implements LocateConfig {
    /**
     * HashMap permits null keys and values, so a key stored with null reads back the same as an
     * absent one.
     */
    private Map<String, String> store;

    public ConfigMap() {
        this.store = new HashMap<String, String>();
    }

    /**
     * Store the config.
     *
     * @param key   String configuration key.
     * @param value String configuration value.
     */
    @Override
    public void put(String key, String value) {
        if (store != null) {
            store.put(key, value);
        }
    }

    /**
     * Get the config from config table.
     *
     * @return String config at key position.
     */
    @Override
    public String get(String key) {
        // Returns null for an absent key, which BaseLoader treats as unset.
        return store.get(key);
    }
}
