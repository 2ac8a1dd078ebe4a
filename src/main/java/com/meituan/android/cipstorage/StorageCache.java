package com.meituan.android.cipstorage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The open MMKVs by config, at most MAX_SIZE of them: putting one more evicts the config used
 * least recently (by StorageConfig.lastUsed) and hands it to the listener. Callers lock.
 */
class StorageCache {
    static final int MAX_SIZE = 16;

    interface CacheListener {
        void onEvicted(StorageConfig config, MMKVWrapper wrapper);
    }

    private final Map<StorageConfig, MMKVWrapper> map = new HashMap<>();
    private final CacheListener listener;

    StorageCache(CacheListener listener) {
        this.listener = listener;
    }

    MMKVWrapper get(StorageConfig config) {
        return map.get(config);
    }

    void put(StorageConfig config, MMKVWrapper wrapper) {
        map.put(config, wrapper);
        while (map.size() > MAX_SIZE) {
            StorageConfig eldest = null;
            for (StorageConfig key : map.keySet()) {
                if (key != config && (eldest == null || key.lastUsed < eldest.lastUsed)) {
                    eldest = key;
                }
            }
            listener.onEvicted(eldest, map.remove(eldest));
        }
    }

    void remove(StorageConfig config) {
        map.remove(config);
    }

    List<StorageConfig> keys() {
        return new ArrayList<>(map.keySet());
    }
}
