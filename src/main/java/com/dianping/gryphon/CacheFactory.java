/*
 * Hands out one CacheStore per CacheConfig, created on first request and reused afterwards, and
 * sets up the shared CacheManager once, registering the namespace of every CacheConfig value with
 * it.
 */
package com.dianping.gryphon;

import android.content.Context;

import com.dianping.cache.CacheManager;

import java.util.HashMap;

public class CacheFactory {
    private static HashMap<CacheConfig, BaseStore> instances = new HashMap();
    static boolean initialized = false;
    public static BaseStore getCache(CacheConfig config) {
        // A null config gets the DEFAULT store, so null and DEFAULT share one instance.
        if(config == null) config = CacheConfig.DEFAULT;
        BaseStore loadingCache = instances.get(config);
        if (loadingCache == null) {
            loadingCache = new CacheStore(config);
            instances.put(config, loadingCache);
        }
        return loadingCache;
    }

    public static void init(Context context) {
        if(!initialized) {
            CacheManager.init(context);
            for (CacheConfig config : CacheConfig.values()) {
                CacheManager.getInstance().trackKey(config.namespace);
            }
            initialized = true;
        }
    }
}
