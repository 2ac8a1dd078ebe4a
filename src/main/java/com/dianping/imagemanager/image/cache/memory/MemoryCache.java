/*
 * Keeps decoded bitmaps in one LruCache whose entries are weighed by their pixel byte count, so
 * eviction follows memory use rather than entry count. Keys combine the CacheType with the
 * caller's key, so a decoded image and an animated first frame under the same key don't overwrite
 * each other. Every method synchronizes on the instance, which covers the resize in init as well
 * as reads and writes.
 */
package com.dianping.imagemanager.image.cache.memory;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.dianping.imagemanager.base.ImageEnvironment;
import com.dianping.imagemanager.image.cache.CacheType;

/**
 * Process-wide LRU of decoded bitmaps, sized in bytes: an eighth of the app's memory class once
 * init ran, 4 MB before. While the global memory cache is off, only forced calls read or write.
 */
public class MemoryCache {
    /**
     * Starts at 4 MB so callers before init still get a working cache; init resizes this same
     * cache, evicting entries if the new size is smaller.
     */
    private LruCache<String, Bitmap> cache = create(4 * 1024 * 1024);

    private static class InstanceHolder {
        static final MemoryCache INSTANCE = new MemoryCache();
    }

    public static MemoryCache getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private static LruCache<String, Bitmap> create(int maxBytes) {
        return new LruCache<String, Bitmap>(maxBytes) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount();
            }
        };
    }

    public synchronized void init(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        int memoryClassMb = am != null ? am.getMemoryClass() : 32;
        // A memory class of 256 MB gives 32 MB. Classes below 16 count as 16, for a 2 MB floor. A
        // missing ActivityManager assumes 32, giving 4 MB.
        cache.resize(Math.max(memoryClassMb, 16) * 1024 * 1024 / 8);
    }

    private static String key(String key, CacheType type) {
        // For example, key "abc" with DEFAULT becomes "DEFAULT|abc".
        return type + "|" + key;
    }

    public synchronized Bitmap getBitmap(String key, CacheType type, boolean remove, boolean force) {
        if (key == null || (!force && !ImageEnvironment.getInstance().isGlobalMemCacheEnabled())) {
            return null;
        }
        // With remove true, the bitmap is handed out and dropped from the cache in one step.
        Bitmap bitmap = remove ? cache.remove(key(key, type)) : cache.get(key(key, type));
        // A bitmap recycled elsewhere while still cached is evicted here and reported as a miss,
        // so callers don't receive one they can't draw.
        if (bitmap != null && bitmap.isRecycled()) {
            cache.remove(key(key, type));
            return null;
        }
        return bitmap;
    }

    public synchronized boolean putBitmap(String key, CacheType type, Bitmap bitmap, boolean force) {
        if (key == null || bitmap == null || (!force && !ImageEnvironment.getInstance().isGlobalMemCacheEnabled())) {
            return false;
        }
        cache.put(key(key, type), bitmap);
        return true;
    }

    public synchronized void clear() {
        cache.evictAll();
    }
}
