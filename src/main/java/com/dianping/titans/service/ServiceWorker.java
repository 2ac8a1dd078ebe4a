/*
 * Decides, for each resource a page requests, whether to answer from a locally cached offline
 * file, and lets a page register or unregister service configurations for a scope. setCurrentUrl
 * must be called with the main document URL first, since both lookup and registration refuse while
 * it is empty. getOfflineResponse passes the request through a chain of gates, each reporting its
 * own code, then getCacheResponse builds headers and opens the cached file under a read mark. The
 * returned stream releases that mark when closed, so whoever consumes the response owns it.
 */
package com.dianping.titans.service;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.support.v4.util.Pair;
import android.text.TextUtils;
import android.util.Log;

import com.dianping.titans.offline.bean.OfflineConfig;
import com.dianping.titans.offline.service.OfflineConfigManager;
import com.dianping.titans.offline.utils.OfflineReporter;
import com.sankuai.meituan.android.knb.KNBConfig;
import com.sankuai.meituan.android.knb.KNBWebManager;
import com.sankuai.meituan.android.knb.util.EnvUtil;
import com.sankuai.meituan.android.knb.util.UriUtil;
import com.sankuai.meituan.retrofit2.Retrofit;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

/**
 * service worker
 */
public final class ServiceWorker {

    /**
     * 仅允许https方案
     */
    private static final String[] WORKER_SCHEMES = {"https"};
    /**
     * Written by setCurrentUrl and read by getOfflineResponse and register, possibly on other
     * threads; null until set.
     */
    private volatile String mCurrentUrl;
    private volatile boolean enablePageOffline = true;

    /**
     * @param mainDocUrl 主文档url
     */
    public void setCurrentUrl(String mainDocUrl) {
        mCurrentUrl = mainDocUrl;
        Uri uri = Uri.parse(mainDocUrl);
        // Offline stays on unless the URL is not hierarchical or its offline query value is
        // exactly "0"; an absent parameter or any other value keeps it enabled.
        enablePageOffline = uri != null && uri.isHierarchical() && !"0".equals(uri.getQueryParameter("offline"));
    }

    public String getCurrentUrl() {
        return mCurrentUrl;
    }

    private boolean isOfflineValid(String scope) {
        OfflineConfig config = OfflineConfigManager.getOfflineConfigByScope(scope);
        // Both times come from the same clock, e.g. lastUpdate 1000 and expireTime 500 are valid
        // at now 1400 (age 400) but not at 1600 (age 600).
        return config != null && config.isSwitcher() && System.currentTimeMillis() - config.getLastUpdate() <= config.getExpireTime();
    }

    /**
     * 获取离线文件响应
     *
     * @param url 请求url
     * @return 响应对象
     */
    public OfflineResponse getOfflineResponse(String url) {
        OfflineResponse response = null;
        try {
            long start = System.currentTimeMillis();
            // Needs API 21 or newer plus a non-empty request URL and main document; otherwise code
            // -2.
            boolean isValid = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !TextUtils.isEmpty(url) && !TextUtils.isEmpty(mCurrentUrl);
            if (!isValid) {
                OfflineReporter.reportUsingOffline(mCurrentUrl, url, -2);
                return null;
            }
            // isValid is already true here, so this only adds the page flag and the remote switch,
            // which defaults to true when unset; failure reports -3.
            isValid &= enablePageOffline && KNBConfig.getBooleanConfig("switch_using_offline", true);
            if (!isValid) {
                OfflineReporter.reportUsingOffline(mCurrentUrl, url, -3);
                return null;
            }
            ServiceWorkerManager manager = ServiceWorkerManager.getInstance();
            // The pair holds the matched scope first and its config second; no match reports -4.
            Pair<String, ServiceConfig> configPair = manager.getFirstMatchedConfig(url, mCurrentUrl);
            if (configPair == null) {
                if (ServiceWorkerManager.DEBUG) {
                    Log.d("knb_sw", "gor url: " + url + " no matched config");
                }
                OfflineReporter.reportUsingOffline(mCurrentUrl, url, -4);
                return null;
            } else {
                if (ServiceWorkerManager.DEBUG) {
                    Log.d("knb_sw", "gor url: " + url + " scope: " + configPair.first + " config: " + configPair.second);
                }
                ServiceConfig config = configPair.second;
                CacheManager cacheManager = CacheManager.getInstance();
                String scope = configPair.first;
                // A scope whose offline config is missing, switched off or expired reports -5.
                if (!isOfflineValid(scope)) {
                    OfflineReporter.reportUsingOffline(mCurrentUrl, url, -5);
                    return null;
                }
                // Runs only after every gate passes but before the cache lookup, so a scope counts
                // as visited even when its file then misses.
                cacheManager.visitScope(scope);
                response = new OfflineResponse();
                //默认编码UTF-8
                response.encoding = "UTF-8";
                response.errMsg = "Cache OK";

                String mime = config.getMime();
                //没有配置mime时 返回默认值
                if (TextUtils.isEmpty(mime)) {
                    mime = Util.getDefaultMime(url, UriUtil.clearQueryAndFragment(url).equals(UriUtil.clearQueryAndFragment(mCurrentUrl)));
                }
                response.mime = mime;
                response.scope = scope;

                // On a miss the partly filled response is dropped and code 3 reported; a hit
                // reports 2.
                boolean shouldReport = getCacheResponse(url, config, response);
                if (!shouldReport) {
                    response = null;
                    OfflineReporter.reportUsingOffline(mCurrentUrl, url, 3);
                } else {
                    OfflineReporter.reportUsingOffline(mCurrentUrl, url, 2);
                    // succeed is always true at this point.
                    reportOffline(url, start, shouldReport, response);
                }
            }
        } catch (Throwable e) {
            if (KNBWebManager.isDebug()) {
                Log.e("knb_sw", null, e);
            }
            // Any failure along the way, including in reporting, yields code -10 and a null
            // response.
            OfflineReporter.reportUsingOffline(mCurrentUrl, url, -10);
            //异常也返回null
            response = null;
        }
        return response;
    }

    /**
     * 离线资源请求埋点
     *
     * @param url       离线请求url
     * @param start     请求开始时间
     * @param succeed   离线加载成功标记
     * @param response  离线请求返回对象
     */
    private void reportOffline(String url, long start, boolean succeed, OfflineResponse response) {
        //仅在离线调试开启时上报
        if (!EnvUtil.self().debugOffline()) {
            return;
        }
        try {
            ServiceWorkerManager manager = ServiceWorkerManager.getInstance();
            Retrofit retrofit = manager.getRetrofit();
            JSONObject obj = new JSONObject();
            obj.put("url", url);
            obj.put("ts", start);
            obj.put("type", response.mime);
            obj.put("scope", response.scope);
            String group = response.group;
            // An empty or null group is sent as "default".
            obj.put("group", TextUtils.isEmpty(group) ? "default" : group);
            obj.put("offline", succeed);
            Context context = manager.getContext();
            String pkgName = context.getPackageName();
            // A package lookup failure is caught below like any other error.
            obj.put("appVersion", context.getPackageManager().getPackageInfo(pkgName, 0).versionName);
            obj.put("app", pkgName);
            obj.put("os", "Android");
            obj.put("osVersion", android.os.Build.VERSION.RELEASE);
            obj.put("titansxVersion", "11.19.14");

            KNBWebManager.IEnvironment env = KNBWebManager.getEnvironment();
            if (env == null) {
                Log.e("knb_sw", "no environment to debug");
            } else {
                String uuid = env.getUUID();
                // Falls back to the device id when no UUID is available.
                obj.put("uuid", TextUtils.isEmpty(uuid) ? env.getDeviceId() : uuid);
                // execute() is synchronous, so with offline debugging on, the resource lookup
                // waits for this upload on the calling thread.
                int code = retrofit.create(Api.class)
                        .postJSON("http://debug-admin.example/api/admin/debug", obj).execute().code();
                Log.d("knb_sw", "off info report code: " + code);
            }
        } catch (Throwable e) {
            // Errors are only logged, so reporting never affects the returned offline response.
            Log.e("knb_sw", null, e);
        }
    }

    /**
     * Lower-casing keys makes later merges override earlier ones case-insensitively, e.g.
     * "Content-Type" from cache info is replaced by "content-type" from the config; a null or
     * empty source is a no-op.
     */
    private void mergeHeaderWithLowerCaseKey(Map<String, String> sourceHeaders, Map<String, String> dstHeaderRef) {
        if (sourceHeaders == null || sourceHeaders.isEmpty() || dstHeaderRef == null) {
            return;
        }
        Set<Map.Entry<String, String>> entries = sourceHeaders.entrySet();
        for (Map.Entry<String, String> entry : entries) {
            dstHeaderRef.put(entry.getKey().toLowerCase(), entry.getValue());
        }
    }

    /**
     * 通过cache manager构造response
     *
     * @return 是否使用了缓存
     */
    private boolean getCacheResponse(String url, ServiceConfig config, OfflineResponse response) {
        boolean useCache = true;
        // Whether the query string is ignored depends on the config, so URLs differing only in
        // query can share one cache file.
        String cacheKey = FileUtil.getCacheKey(url, config.isNoQuery());
        String scope = config.scope;
        CacheManager cacheManager = CacheManager.getInstance();
        //判断缓存是否存在且有效
        CacheInfo info = cacheManager.getCacheInfo(scope, cacheKey);
        // A missing or config-rejected cache entry is a miss without touching the file system.
        if (info == null || !config.isValid(info)) {
            useCache = false;
        } else {
            File file = null;
            boolean locked = false;
            try {
                file = new File(FileUtil.getScopeDir(scope), cacheKey);
                // The read mark is attempted only if the file exists; if either check fails, the
                // stale cache info is removed so later lookups skip it.
                if (!file.exists() || !ResourceRWGuarder.checkAndSetRead(cacheKey, true)) {
                    //文件不存在或无法加读标记,移除相关缓存
                    cacheManager.removeCacheInfo(scope, cacheKey);
                    useCache = false;
                } else {
                    // Set before anything that can throw, so the catch below knows it must release
                    // the mark.
                    locked = true;
                    //文件存在
                    //hit count +1
                    info.hitCount++;
                    // The hit count is saved before the stream opens, so it stays incremented even
                    // if opening then fails.
                    cacheManager.saveCacheInfo(info);
                    //多源headers获取,cache info --> matched config --> default headers
                    Map<String, String> initHeaderLowerCase = new HashMap<>();

                    mergeHeaderWithLowerCaseKey(info.headers, initHeaderLowerCase);
                    mergeHeaderWithLowerCaseKey(config.getHeaders(), initHeaderLowerCase);

                    //use default headers if all null
                    if (initHeaderLowerCase.isEmpty()) {
                        mergeHeaderWithLowerCaseKey(Util.getDefaultHeaders(url), initHeaderLowerCase);
                    }

                    //离线标记
                    initHeaderLowerCase.put("x-titansx-link", "offline");
                    response.headers = initHeaderLowerCase;
                    //读取本地离线资源
                    InputStream in = new LocalOfflineStream(file);
                    response.data = in;
                    response.err = HttpURLConnection.HTTP_OK;
                    response.size = file.length();
                    //添加group信息
                    response.group = info.group;
                }
            } catch (Throwable e) {
                if (ServiceWorkerManager.DEBUG) {
                    Log.e("knb_sw", null, e);
                }
                response.data = null;
                // Releases the mark taken above so a failed read does not leave the resource
                // marked as being read.
                if (locked) ResourceRWGuarder.checkAndSetRead(cacheKey, false);
                useCache = false;
            }
        }
        return useCache;
    }

    /**
     * 注册manifest service
     *
     * @param scope            service作用域
     * @param configurationUrl 配置url
     * @param listener         注册结果回调
     */
    public void register(String scope, String configurationUrl, IRegisterListener listener) {
        //main doc must not empty
        if (TextUtils.isEmpty(mCurrentUrl)) {
            if (listener != null) {
                listener.onResult(scope, IRegisterListener.ERROR_INNER, "main doc null");
            }
            return;
        }
        //check scope legal
        if (TextUtils.isEmpty(scope) || !mCurrentUrl.startsWith(scope)) {
            if (listener != null) {
                listener.onResult(scope, IRegisterListener.ERROR_SCOPE, "scope illegal");
            }
            return;
        }
        //check url legal
        if (TextUtils.isEmpty(configurationUrl)) {
            if (listener != null) {
                listener.onResult(scope, IRegisterListener.ERROR_CONFIG_URL, "configure url empty");
            }
            return;
        }
        //schemes legal check
        try {
            Uri uriScope = Uri.parse(scope);
            String schemeScope = uriScope.getScheme();
            boolean judge = true;
            // judge stays true unless the scheme is listed; the comparison is case-sensitive, so
            // "http" or "HTTPS" is rejected.
            for (String scheme : WORKER_SCHEMES) {
                if (scheme.equals(schemeScope)) {
                    judge = false;
                    break;
                }
            }
            if (judge) {
                if (listener != null) {
                    listener.onResult(scope, IRegisterListener.ERROR_SCHEME, "scheme forbidden");
                }
                return;
            }
            // Later results for this registration come back through the same listener from the
            // manager.
            ServiceWorkerManager.getInstance().register(scope, configurationUrl, listener);
        } catch (Exception e) {
            if (ServiceWorkerManager.DEBUG) {
                Log.e("knb_sw", "register, err", e);
            }
            if (listener != null) {
                // Parse or manager failures are reported as ERROR_INNER with the exception
                // message, which may be null.
                listener.onResult(scope, IRegisterListener.ERROR_INNER, e.getMessage());
            }
        }
    }

    /**
     * 注销manifest service
     *
     * @param scope service作用域
     */
    public void unregister(String scope) {
        // An empty scope is ignored silently and no listener is notified.
        if (!TextUtils.isEmpty(scope)) {
            ServiceWorkerManager.getInstance().unregister(scope);
        }
    }

    /**
     * Of these codes this class itself reports only ERROR_INNER, ERROR_SCOPE, ERROR_CONFIG_URL and
     * ERROR_SCHEME.
     */
    public static interface IRegisterListener {

        int ERROR_SUCCEED = 0;

        int ERROR_SCOPE = 1;

        int ERROR_CONFIG_URL = 2;

        int ERROR_SCHEME = 3;

        int ERROR_CONFIG_EMPTY = 4;

        int ERROR_INNER = -1;

        /**
         * 回调方法
         */
        void onResult(String scope, int error, String msg);

    }

    /**
     * 离线资源文件流对象
     * 关闭时释放该资源的读标记
     */
    private static class LocalOfflineStream extends FileInputStream {

        /**
         * Guards the release so repeated or concurrent close calls clear the read mark once.
         */
        AtomicBoolean read = new AtomicBoolean(false);
        File file;

        LocalOfflineStream(File file) throws FileNotFoundException {
            super(file);
            this.file = file;
        }

        @Override
        public void close() throws IOException {
            super.close();
            if (read.compareAndSet(false, true)) {
                // The file name equals the cache key the mark was set under, since the file was
                // built as scope directory plus cache key.
                ResourceRWGuarder.checkAndSetRead(file.getName(), false);
            }
        }
    }
}
