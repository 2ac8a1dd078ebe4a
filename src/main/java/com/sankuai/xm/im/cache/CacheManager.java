package com.sankuai.xm.im.cache;

/**
 * The in-memory caches of the IM core, cleared when another user logs in.
 */
public class CacheManager {
    private static final CacheManager INSTANCE = new CacheManager();

    public static CacheManager getInstance() {
        return INSTANCE;
    }

    public void clear() {
        DBProxy.getInstance().clearCaches();
    }
}
