/*
 * Runs the offline update in stages off the caller's thread. triggerOfflineBundleUpdate keeps only
 * the scopes that are due and hands them to update on the runtime's thread pool. update asks the
 * bundle service once for all of them; install then runs for each scope, and finish reports the
 * result and tells the listener. The shared state is held elsewhere: CacheManager holds the
 * installed bundle, the file records and the scope usage, OfflineConfigManager holds the per-scope
 * timing, and the scope directory holds the files; triggerSpaceClean and clearScopeAsync trim that
 * state, also on the pool.
 */
package com.dianping.titans.service;

import android.content.Context;
import android.text.TextUtils;

import com.dianping.titans.offline.bean.OfflineConfig;
import com.dianping.titans.offline.service.OfflineConfigManager;
import com.dianping.titans.offline.utils.OfflineReporter;
import com.google.gson.reflect.TypeToken;
import com.meituan.android.cipstorage.ProcessName;
import com.sankuai.meituan.android.knb.KNBConfig;
import com.sankuai.meituan.android.knb.KNBRuntime;
import com.sankuai.meituan.retrofit2.ResponseBody;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Updates and installs the offline bundles of scopes. The bundle service is asked (POST
 * {"bundles":[{scope, group, hash}]}) for the newest bundle of each scope; a new one is downloaded,
 * checked against its MD5 hash and installed: the zip holds the files and index.json, which maps
 * each file's name to the response it answers ({url, headers, noQuery}). The files become the
 * scope's offline files and, with autoRegister, its config; a scope first installed gets offline
 * settings (on, valid 7 days, updated at most every 10 minutes).
 */
public final class OfflineResponseManager {

    /** The bundle service. */
    public static volatile String bundleServiceUrl = "http://offline.example/knb/bundles";

    /**
     * The number of scopes triggerSpaceClean leaves; with 23 in the usage set, the first 3 it
     * iterates are unregistered.
     */
    private static final int MAX_SCOPES = 20;
    /**
     * Validity given to a scope's new OfflineConfig: 7 × 24 × 3600 × 1000 = 604,800,000 ms.
     */
    private static final long DEFAULT_EXPIRE = 7L * 24 * 3600 * 1000;
    /**
     * Minimum time between updates in a scope's new OfflineConfig: 10 × 60 × 1000 = 600,000 ms.
     */
    private static final long DEFAULT_INTERVAL = 10L * 60 * 1000;

    private OfflineResponseManager() {
    }

    /**
     * Starts the update of the scopes that may be updated now; false if none may (or offline is
     * switched off). Each request's listener hears how its scope's update ended.
     */
    public static boolean triggerOfflineBundleUpdate(Context context, List<OffBundleRequest> requests) {
        // A null list, or switch_using_offline set to false (it defaults to true), starts nothing.
        if (requests == null || !KNBConfig.getBooleanConfig("switch_using_offline", true)) {
            return false;
        }
        final ServiceWorkerManager manager = ServiceWorkerManager.getInstance(context);
        final List<OffBundleRequest> due = new ArrayList<>();
        for (OffBundleRequest request : requests) {
            // Requests with an empty scope, or whose scope may not update yet, are dropped here,
            // and their listeners are never called.
            if (!TextUtils.isEmpty(request.scope) && OfflineConfigManager.canUpdateOfflineBundle(request.scope)) {
                due.add(request);
            }
        }
        // The due check runs before this one, so a missing ServiceWorkerManager also returns false
        // without telling any listener.
        if (manager == null || due.isEmpty()) {
            return false;
        }
        KNBRuntime.getRuntime().executeOnThreadPool(new Runnable() {
            @Override
            public void run() {
                update(manager, due);
            }
        });
        // true means only that the work was queued; each outcome reaches its listener later, from
        // the pool thread.
        return true;
    }

    private static void update(ServiceWorkerManager manager, List<OffBundleRequest> requests) {
        List<NetResult.OfflineBundle> bundles;
        try {
            // Names each scope with its group and its installed hash, or an empty string when it
            // has none.
            JSONArray list = new JSONArray();
            for (OffBundleRequest request : requests) {
                OfflineBundleInfo installed = getOfflineBundleInfo(request.scope);
                list.put(new JSONObject().put("scope", request.scope).put("group", request.group)
                        .put("hash", installed == null ? "" : installed.hash));
            }
            OfflineReporter.reportOfflineUpdateStep(OfflineReporter.BUNDLE_REQUEST);
            NetResult.OfflineBundleResult result = manager.getRetrofit().create(Api.class)
                    .getOfflineBundles(bundleServiceUrl, new JSONObject().put("bundles", list)).execute().body();
            // A missing body or result list becomes an empty list, so every scope then fails in
            // install with NO_BUNDLE.
            bundles = result == null || result.result == null ? new ArrayList<NetResult.OfflineBundle>() : result.result;
        } catch (Exception e) {
            // Any failure while building or sending the request ends every request with the same
            // BUNDLE_RESPONSE error, and nothing is installed.
            for (OffBundleRequest request : requests) {
                finish(request, new SWException(OfflineReporter.BUNDLE_RESPONSE, "bundle request failed: " + e.getMessage()));
            }
            return;
        }
        for (OffBundleRequest request : requests) {
            NetResult.OfflineBundle bundle = null;
            // With no break, the last bundle listed for a scope wins; if none is listed, bundle
            // stays null.
            for (NetResult.OfflineBundle candidate : bundles) {
                if (TextUtils.equals(candidate.scope, request.scope)) {
                    bundle = candidate;
                }
            }
            // Each scope is installed and finished on its own, so one scope's failure does not
            // stop the others.
            try {
                install(manager, request, bundle);
                finish(request, null);
            } catch (Exception e) {
                finish(request, e);
            }
        }
    }

    private static void install(ServiceWorkerManager manager, OffBundleRequest request, NetResult.OfflineBundle bundle) throws Exception {
        String scope = request.scope;
        if (bundle == null || TextUtils.isEmpty(bundle.url)) {
            throw new SWException(OfflineReporter.NO_BUNDLE, "no bundle for " + scope);
        }
        OfflineBundleInfo installed = getOfflineBundleInfo(scope);
        // When the hash matches the installed bundle, nothing is downloaded and only the scope's
        // last-update time is set.
        if (installed != null && TextUtils.equals(installed.hash, bundle.hash)) {
            OfflineConfigManager.setLastUpdateByScope(scope);
            return;
        }
        OfflineReporter.reportOfflineUpdateStep(OfflineReporter.DOWNLOAD_REQUEST, scope);
        ResponseBody body = manager.getRetrofit().create(Api.class).load(bundle.url).execute().body();
        byte[] zip = body == null ? null : readAll(body.source());
        // The downloaded bytes' MD5 must equal the bundle's hash, ignoring case; a null body also
        // fails, and in both cases the scope's stored state is left untouched.
        if (zip == null || !Util.md5(zip).equalsIgnoreCase(bundle.hash)) {
            throw new SWException(OfflineReporter.DOWNLOAD_ERROR, "bundle download failed or hash differs");
        }
        Map<String, byte[]> entries = new HashMap<>();
        // Every file entry is unzipped into memory first, keyed by its path in the zip; directory
        // entries are skipped, and a repeated name keeps the last entry's bytes.
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                if (!entry.isDirectory()) {
                    entries.put(entry.getName(), readAll(in));
                }
            }
        }
        byte[] index = entries.get("index.json");
        if (index == null) {
            throw new SWException(OfflineReporter.UNZIP_ERROR, "no index.json in bundle");
        }
        Map<String, NetResult.OfflineBundleResponseInfo> infos = Util.fromJson(new String(index, StandardCharsets.UTF_8),
                new TypeToken<Map<String, NetResult.OfflineBundleResponseInfo>>() {
                }.getType());
        CacheManager cacheManager = CacheManager.getInstance();
        // The scope's old file records are dropped before any new file is written.
        cacheManager.removeAllScopeCacheInfo(scope);
        File dir = FileUtil.getScopeDir(scope);
        dir.mkdirs();
        List<ServiceConfig> configs = new ArrayList<>();
        for (Map.Entry<String, NetResult.OfflineBundleResponseInfo> entry : infos.entrySet()) {
            NetResult.OfflineBundleResponseInfo info = entry.getValue();
            byte[] data = entries.get(entry.getKey());
            // Every index entry needs both a file in the zip and a URL; the first entry missing
            // either one stops the install with UNZIP_ERROR.
            if (data == null || TextUtils.isEmpty(info.url)) {
                throw new SWException(OfflineReporter.UNZIP_ERROR, "no file for " + entry.getKey());
            }
            info.scope = scope;
            info.group = request.group;
            info.stamp = System.currentTimeMillis();
            CacheInfo cacheInfo = info.asCacheInfo();
            // The stored hash is the MD5 of this file's bytes, not of the bundle.
            cacheInfo.hash = Util.md5(data);
            // The key's write flag must be taken before writing; if it is already held, the
            // install stops with INSTALL_ERROR.
            if (!ResourceRWGuarder.checkAndSetWrite(cacheInfo.key, true)) {
                throw new SWException(OfflineReporter.INSTALL_ERROR, entry.getKey() + " is in use");
            }
            try (FileOutputStream out = new FileOutputStream(new File(dir, cacheInfo.key))) {
                out.write(data);
            } finally {
                // The flag is released in finally, so a failed write does not leave the key
                // marked.
                ResourceRWGuarder.checkAndSetWrite(cacheInfo.key, false);
            }
            cacheManager.saveCacheInfo(cacheInfo);
            configs.add(info.asServiceConfig());
        }
        bundle.scope = scope;
        bundle.group = request.group;
        // The bundle is saved with the request's scope and group after all files are written;
        // later updates compare against its hash.
        cacheManager.saveOfflineBundleInfo(scope, bundle);
        // Settings are created only for a scope that has none, so settings already stored are
        // kept.
        if (OfflineConfigManager.getOfflineConfigByScope(scope) == null) {
            KNBConfig.getOfflineCIPStorageCenter().setObject(scope, new OfflineConfig(true, DEFAULT_EXPIRE, DEFAULT_INTERVAL),
                    new com.dianping.titans.offline.utils.OfflineConfigSerializer(), ProcessName.DEFAULT);
        }
        OfflineConfigManager.setLastUpdateByScope(scope);
        if (request.autoRegister) {
            manager.register(scope, configs);
        }
        OfflineReporter.reportOfflineUpdateStep(OfflineReporter.INSTALL, scope);
    }

    private static void finish(OffBundleRequest request, Throwable e) {
        // Reports SUCCESS when e is null and OTHER_ERROR for every exception, whatever step the
        // exception names.
        OfflineReporter.reportOfflineUpdateStep(OfflineReporter.NEW_BUNDLE, request.scope, e == null ? OfflineReporter.SUCCESS : OfflineReporter.OTHER_ERROR);
        if (request.listener != null) {
            request.listener.onFinished(request, e);
        }
    }

    /**
     * Reads to the end of the stream in 8 KB chunks without closing it, so the zip loop can move
     * on to the next entry.
     */
    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    public static OfflineBundleInfo getOfflineBundleInfo(String scope) {
        NetResult.OfflineBundle bundle = CacheManager.getInstance().getOfflineBundleInfo(scope);
        return bundle == null ? null : new OfflineBundleInfo(bundle.hash);
    }

    /**
     * Unregisters the least recently used scopes beyond the twenty newest.
     */
    static void triggerSpaceClean(Context context) {
        KNBRuntime.getRuntime().executeOnThreadPool(new Runnable() {
            @Override
            public void run() {
                Set<String> usage = CacheManager.getInstance().getScopeUsage();
                // With 20 scopes or fewer, surplus starts at zero or below and nothing is
                // unregistered.
                int surplus = usage.size() - MAX_SCOPES;
                ServiceWorkerManager manager = ServiceWorkerManager.getInstance();
                // Unregisters surplus scopes in the usage set's iteration order, and none if
                // ServiceWorkerManager.getInstance() returns null.
                for (Iterator<String> it = usage.iterator(); surplus > 0 && manager != null && it.hasNext(); surplus--) {
                    manager.unregister(it.next());
                }
            }
        });
    }

    /**
     * Deletes the scope's files and forgets its use, off the caller's thread.
     */
    static void clearScopeAsync(final String scope) {
        KNBRuntime.getRuntime().executeOnThreadPool(new Runnable() {
            @Override
            public void run() {
                // Deletes the scope directory depth-first, then removes the scope's usage record.
                FileUtil.delete(FileUtil.getScopeDir(scope));
                CacheManager.getInstance().removeUsage(scope);
            }
        });
    }
}
