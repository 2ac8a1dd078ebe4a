/*
 * Singleton that persists offline-cache metadata in three kinds of storage channel. One channel
 * holds an ordered list of visited scopes. A shared channel holds one bundle record per scope.
 * Per-scope channels hold CacheInfo entries keyed by resource key. The scope order lives in memory
 * in a LinkedHashMap, loaded once in the constructor and written back only by saveScopeUsage or
 * removeUsage. Every storage call is wrapped so that failures are swallowed, logged only in debug
 * mode, and turned into null or false results.
 */
package com.dianping.titans.service;

import android.text.TextUtils;
import android.util.Log;

import com.meituan.android.cipstorage.CipStorageCenter;
import com.meituan.android.cipstorage.ProcessName;
import com.sankuai.meituan.android.knb.KNBRuntime;
import com.sankuai.meituan.android.knb.KNBWebManager;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Set;

final class CacheManager {
    private static final String TAG = "knb_cm";

    private static final String STORAGE_CACHE = "knb_sw_cache_";
    private static final String STPRAGE_SCOPE_USAGE_INFO = "knb-scope-usage";
    private static final String STORAGE_BUNDLE_INFO = "knb_bundle_info";
    /**
     * Separator for the persisted scope list; a scope that contains a newline would be split into
     * two scopes on reload.
     */
    private static final String USAGE_SPILT_CHAR = "\n";

    /**
     * volatile makes the double-checked creation in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile CacheManager sInstance;

    /*
     * scope access order map
     */
    private final LinkedHashMap<String, String> mScopeUsage = new LinkedHashMap<>();
    /**
     * Guards mScopeUsage. The map's iteration order is the usage order, oldest visit first, and
     * its values are always null because only the keys are used.
     */
    private final Object mScopeUsageLock = new Object();

    private CacheManager() {
        try {
            //从储存中获取所有缓存的scope
            CipStorageCenter storageCenter = CipStorageCenter.instance(KNBRuntime.getRuntime().getContext(), STPRAGE_SCOPE_USAGE_INFO);
            // The stored form is each scope followed by "\n", such as "a\nb\n"; split drops the
            // trailing empty piece, giving a then b in their saved order.
            String result = storageCenter.getString(STPRAGE_SCOPE_USAGE_INFO, "");
            if (!TextUtils.isEmpty(result)) {
                for (String scope : result.split(USAGE_SPILT_CHAR)) {
                    mScopeUsage.put(scope, null);
                }
            }
        } catch (Throwable t) {
            if (KNBWebManager.isDebug()) {
                Log.e(TAG, null, t);
            }
        }
    }

    static CacheManager getInstance() {
        if (sInstance == null) {
            synchronized (CacheManager.class) {
                if (sInstance == null) {
                    sInstance = new CacheManager();
                }
            }
        }
        return sInstance;
    }

    Set<String> getScopeUsage() {
        synchronized (mScopeUsageLock) {
            // Returns a copy in visit order, so callers can iterate it without holding the lock.
            return new LinkedHashSet<>(mScopeUsage.keySet());
        }
    }

    void saveScopeUsage() {
        try {
            // The snapshot and joined string are built on the caller's thread, but the write runs
            // on the runtime thread pool after this method returns.
            final Set<String> scopeUsage = getScopeUsage();
            final StringBuilder sb = new StringBuilder();
            for (String scope : scopeUsage) {
                sb.append(scope).append(USAGE_SPILT_CHAR);
            }
            KNBRuntime.getRuntime().executeOnThreadPool(new Runnable() {
                @Override
                public void run() {
                    try {
                        CipStorageCenter storageCenter = CipStorageCenter.instance(KNBRuntime.getRuntime().getContext(), STPRAGE_SCOPE_USAGE_INFO);
                        storageCenter.setString(STPRAGE_SCOPE_USAGE_INFO, sb.toString());
                    } catch (Throwable t) {
                        if (KNBWebManager.isDebug()) {
                            Log.e(TAG, null, t);
                        }
                    }
                }
            });
        } catch (Throwable t) {
            if (KNBWebManager.isDebug()) {
                Log.e(TAG, null, t);
            }
        }
    }

    void visitScope(String scope) {
        synchronized (mScopeUsageLock) {
            // Removing before re-adding moves an existing scope to the end, which put alone would
            // not do: order a,b,c becomes b,c,a after visiting a. The change stays in memory until
            // saveScopeUsage runs.
            mScopeUsage.remove(scope);
            mScopeUsage.put(scope, null);
        }
    }

    void removeUsage(String scope) {
        synchronized (mScopeUsageLock) {
            mScopeUsage.remove(scope);
            // Persists while still holding the lock; getScopeUsage enters the same monitor again,
            // which Java's reentrant locks allow.
            saveScopeUsage();
        }
    }

    NetResult.OfflineBundle getOfflineBundleInfo(String scope) {
        NetResult.OfflineBundle offlineBundle = null;
        try {
            // Bundle records share one channel keyed by the raw scope, unlike cache entries, whose
            // channel name is derived from the scope.
            CipStorageCenter storageCenter = CipStorageCenter.instance(KNBRuntime.getRuntime().getContext(), STORAGE_BUNDLE_INFO);
            offlineBundle = storageCenter.getObject(scope, new OfflineBundleSerializer(), ProcessName.DEFAULT);
        } catch (Throwable t) {
            if (KNBWebManager.isDebug()) {
                Log.i(TAG, null, t);
            }
        }
        return offlineBundle;
    }

    void saveOfflineBundleInfo(String scope, NetResult.OfflineBundle offlineBundle) {
        try {
            CipStorageCenter sspkgStorageCenter = CipStorageCenter.instance(KNBRuntime.getRuntime().getContext(), STORAGE_BUNDLE_INFO);
            sspkgStorageCenter.setObject(scope, offlineBundle, new OfflineBundleSerializer(), ProcessName.DEFAULT);
        } catch (Throwable t) {
            if (KNBWebManager.isDebug()) {
                Log.e(TAG, null, t);
            }
        }
    }

    void removeOfflineBundleInfo(String scope) {
        try {
            CipStorageCenter sspkgStorageCenter = CipStorageCenter.instance(KNBRuntime.getRuntime().getContext(), STORAGE_BUNDLE_INFO);
            sspkgStorageCenter.remove(scope, ProcessName.DEFAULT);
        } catch (Throwable t) {
            if (KNBWebManager.isDebug()) {
                Log.e(TAG, null, t);
            }
        }
    }

    CacheInfo getCacheInfo(String scope, String key) {
        try {
            scope = Util.getUrlMD5Safe(scope);
            // Cache entries live in a channel per scope, named by the prefix plus the result of
            // Util.getUrlMD5Safe on the scope, and are keyed by the entry key inside that channel.
            CipStorageCenter srCipStorageCenter = CipStorageCenter.instance(KNBRuntime.getRuntime().getContext(), STORAGE_CACHE + scope);
            return srCipStorageCenter.getObject(key, new CacheInfoSerializer(), ProcessName.DEFAULT);
        } catch (Throwable t) {
            if (KNBWebManager.isDebug()) {
                Log.i(TAG, null, t);
            }
        }
        return null;
    }

    void removeCacheInfo(String scope, String key) {
        try {
            scope = Util.getUrlMD5Safe(scope);
            CipStorageCenter srCipStorageCenter = CipStorageCenter.instance(KNBRuntime.getRuntime().getContext(), STORAGE_CACHE + scope);
            srCipStorageCenter.remove(key, ProcessName.DEFAULT);
        } catch (Throwable t) {
            if (KNBWebManager.isDebug()) {
                Log.i(TAG, null, t);
            }
        }
    }

    void removeAllScopeCacheInfo(String scope) {
        try {
            scope = Util.getUrlMD5Safe(scope);
            CipStorageCenter srCipStorageCenter = CipStorageCenter.instance(KNBRuntime.getRuntime().getContext(), STORAGE_CACHE + scope);
            // Removes the entries one by one, leaving the channel itself in place.
            for (String key : srCipStorageCenter.getAll(ProcessName.DEFAULT).keySet()) {
                srCipStorageCenter.remove(key, ProcessName.DEFAULT);
            }
        } catch (Throwable t) {
            if (KNBWebManager.isDebug()) {
                Log.i(TAG, null, t);
            }
        }
    }

    boolean saveCacheInfo(CacheInfo cacheInfo) {
        try {
            // The channel and key come from cacheInfo.scope and cacheInfo.key, so both must be
            // set; any failure returns false.
            String scope = Util.getUrlMD5Safe(cacheInfo.scope);
            CipStorageCenter srCipStorageCenter = CipStorageCenter.instance(KNBRuntime.getRuntime().getContext(), STORAGE_CACHE + scope);
            return srCipStorageCenter.setObject(cacheInfo.key, cacheInfo, new CacheInfoSerializer(), ProcessName.DEFAULT);
        } catch (Throwable t) {
            if (KNBWebManager.isDebug()) {
                Log.i(TAG, null, t);
            }
        }
        return false;
    }
}
