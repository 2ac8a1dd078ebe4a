/*
 * Keeps a single process-wide, in-memory store of byte arrays keyed by string, built lazily
 * through a holder class and backed by an LruCache created with capacity 5. Both put and get are
 * synchronized on the instance. Both also short-circuit when the global memory-cache switch in
 * ImageEnvironment is off or the key is null: put then returns false and get returns null, so
 * callers cannot tell a disabled cache from a miss.
 */
package com.dianping.imagemanager.image.cache.memory;

import android.util.LruCache;

import com.dianping.imagemanager.base.ImageEnvironment;

public class MemoryByteCache {

    private static class InstanceHolder {
        static final MemoryByteCache instance = new MemoryByteCache();
    }

    public static MemoryByteCache getInstance() {
        return InstanceHolder.instance;
    }

    private LruCache<String, byte[]> cache;

    private MemoryByteCache() {
        // LruCache counts each entry as size 1 unless sizeOf is overridden, so 5 here means five
        // arrays of any length, not five bytes.
        createCache(5);
    }

    private void createCache(int capacity) {
        cache = new LruCache<>(capacity);
    }

    private LruCache<String, byte[]> getCache() {
        if (cache == null) {
            createCache(5);
        }
        return cache;
    }

    public synchronized boolean put(String key, byte[] data) {
        if (!ImageEnvironment.getInstance().isGlobalMemCacheEnabled()) {
            return false;
        }

        if (key == null) {
            return false;
        }

        getCache().put(key, data);

        return true;
    }

    public synchronized byte[] get(String key) {
        if (!ImageEnvironment.getInstance().isGlobalMemCacheEnabled()) {
            return null;
        }

        if (key == null) {
            return null;
        }
        byte[] result;
        result = getCache().get(key);
        if (result == null) {
            getCache().remove(key);
        }
        return result;
    }
}
