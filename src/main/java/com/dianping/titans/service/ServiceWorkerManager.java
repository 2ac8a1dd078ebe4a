/*
 * Keeps one process-wide manager that stores lists of ServiceConfig offline-resource rules in a
 * key-value storage channel, one key per scope string, plus a global list under a reserved key.
 * createInstance builds the manager once. At creation it starts an async fetch of the global list
 * and a space clean. getServiceWorker hands out one ServiceWorker per WebView from a weak map.
 * register and unregister write or delete a scope's list. getFirstMatchedConfig finds the first
 * rule matching a request URL: it tries scopes that prefix the page URL, longest-sorting first,
 * then falls back to the global list. Bundle hashes marked invalid per scope let
 * cleanInvalidScopeRes unregister scopes whose stored bundle hash is among them.
 */
package com.dianping.titans.service;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.util.Pair;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;

import com.meituan.android.cipstorage.CipStorageCallback;
import com.meituan.android.cipstorage.CipStorageCenter;
import com.meituan.android.cipstorage.ProcessName;
import com.sankuai.meituan.android.knb.KNBConfig;
import com.sankuai.meituan.android.knb.KNBRuntime;
import com.sankuai.meituan.android.knb.KNBWebManager;
import com.sankuai.meituan.retrofit2.Call;
import com.sankuai.meituan.retrofit2.Callback;
import com.sankuai.meituan.retrofit2.Converter;
import com.sankuai.meituan.retrofit2.RequestBody;
import com.sankuai.meituan.retrofit2.RequestBodyBuilder;
import com.sankuai.meituan.retrofit2.Response;
import com.sankuai.meituan.retrofit2.Retrofit;
import com.sankuai.meituan.retrofit2.callfactory.urlconnection.UrlConnectionCallFactory;
import com.sankuai.meituan.retrofit2.converter.gson.GsonConverterFactory;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.WeakHashMap;

import org.json.JSONObject;

public final class ServiceWorkerManager {

    public static final String TAG = "knb_sw";
    /**
     * Name of the storage channel behind mCIPStorage; every key in it is read as a scope except
     * the reserved global key.
     */
    private static final String SW_SERVICE_CONFIG_CHANNEL = "s_config";
    private static final String URL_RETROFIT_BASE = "http://base.example";
    /**
     * Reserved storage key for the global list; getSortedScopeList skips it, so it is only
     * consulted as the fallback in getFirstMatchedConfig and is returned as the scope of a global
     * match.
     */
    private static final String SCOPE_GLOBAL_CONFIG = "GlobalConfig";
    /**
     * init reads this once, when the singleton is created, so a change must happen before the
     * first createInstance to take effect.
     */
    public static volatile String URL_GLOBAL_CONFIG = "http://config.example/knb/sw/global";

    public static volatile boolean DEBUG = false;

    private Context mContext;

    /**
     * Volatile so the unlocked null check in createInstance sees a fully built instance.
     */
    private static volatile ServiceWorkerManager serviceWorkerManager;

    /**
     * The weak keys let an entry go once its WebView is unreachable, even without
     * destroyServiceWorker; WeakHashMap is not synchronized, so every access holds workerLock.
     */
    private final Map<WebView, ServiceWorker> workerWeakHashMap = new WeakHashMap<>();
    private final Object workerLock = new Object();

    private CipStorageCenter mCIPStorage;

    private Retrofit mRetrofit;

    /**
     * Maps a scope to its list of invalid bundle hashes; guarded by synchronizing on the map
     * itself.
     */
    private final Map<String, List<String>> invalidScopeRes = new HashMap<>();

    private ServiceWorkerManager(Context context) {
        // Only the application context is kept, so the singleton does not hold on to an Activity.
        mContext = context.getApplicationContext();

        mCIPStorage = CipStorageCenter.instance(context, SW_SERVICE_CONFIG_CHANNEL);

        // Retrofit consults converter factories in the order they are added: the first one below
        // claims only JSONObject request bodies and returns null for other types, so Gson handles
        // everything else.
        mRetrofit = new Retrofit.Builder()
                .baseUrl(URL_RETROFIT_BASE)
                .callFactory(UrlConnectionCallFactory.create())
                .addConverterFactory(new Converter.Factory() {
                    @Override
                    public Converter<JSONObject, RequestBody> requestBodyConverter(Type type, Annotation[] annotations, Annotation[] annotations1, Retrofit retrofit) {
                        if (type == JSONObject.class) {
                            return new Converter<JSONObject, RequestBody>() {
                                @Override
                                public RequestBody convert(JSONObject value) throws IOException {
                                    // A null JSONObject becomes an empty body; otherwise the body
                                    // is the UTF-8 bytes of its JSON text.
                                    byte[] bytes = value == null ? new byte[0] : value.toString().getBytes("UTF-8");
                                    return RequestBodyBuilder.build(bytes, "application/json; charset=UTF-8");
                                }
                            };
                        } else {
                            return null;
                        }
                    }
                })
                .addConverterFactory(GsonConverterFactory.create(GsonProvider.getGson()))
                .build();
    }

    /**
     * Double-checked locking builds the singleton at most once; a null context yields false only
     * while no instance exists. KNBConfig is initialised on any call that finds it uninitialised,
     * even when the manager already exists.
     */
    static boolean createInstance(Context context) {
        if (serviceWorkerManager == null) {
            synchronized (ServiceWorkerManager.class) {
                if (serviceWorkerManager == null && context != null) {
                    serviceWorkerManager = new ServiceWorkerManager(context);
                    // init runs inside the lock, so the global fetch and the space clean start
                    // only once per process.
                    serviceWorkerManager.init();
                }
            }
        }

        if (!KNBConfig.hasInited()) {
            KNBConfig.init(context);
        }

        return serviceWorkerManager != null;
    }

    static ServiceWorkerManager getInstance() {
        return serviceWorkerManager;
    }

    /**
     * Returns null only when no instance exists and createInstance cannot build one, that is, for
     * a null context.
     */
    public static ServiceWorkerManager getInstance(Context context) {
        if (serviceWorkerManager == null && !createInstance(context)) {
            return null;
        }
        return serviceWorkerManager;
    }

    /**
     * Builds the manager on demand from the WebView's context and returns the same ServiceWorker
     * for the same WebView on later calls; a null WebView yields null.
     */
    public static ServiceWorker getServiceWorker(WebView webView) {
        ServiceWorker sw;
        if (webView != null && ServiceWorkerManager.createInstance(webView.getContext())) {
            ServiceWorkerManager manager = ServiceWorkerManager.getInstance();
            synchronized (manager.workerLock) {
                sw = manager.workerWeakHashMap.get(webView);
                if (sw == null) {
                    sw = new ServiceWorker();
                    manager.workerWeakHashMap.put(webView, sw);
                }
            }
        } else {
            sw = null;
            if (DEBUG) {
                Log.e(TAG, "state error", new Exception());
            }
        }
        return sw;
    }

    public static void destroyServiceWorker(WebView webView) {
        if (webView != null) {
            // Unlike getServiceWorker, this never creates the manager; with no instance nothing is
            // saved, cleaned or removed.
            ServiceWorkerManager manager = ServiceWorkerManager.getInstance();
            if (manager != null) {
                CacheManager.getInstance().saveScopeUsage();
                OfflineResponseManager.triggerSpaceClean(manager.getContext());
                synchronized (manager.workerLock) {
                    manager.workerWeakHashMap.remove(webView);
                }
            }
        }
    }

    /**
     * The fetched body is stored under the global key, replacing the previous list. A failed
     * request or a storing error is only logged, so an earlier stored global list stays in use.
     */
    private void init() {
        mRetrofit.create(Api.class)
                .getServiceConfig(URL_GLOBAL_CONFIG)
                .enqueue(new Callback<List<ServiceConfig>>() {
                    @Override
                    public void onResponse(Call<List<ServiceConfig>> call, Response<List<ServiceConfig>> response) {
                        try {
                            mCIPStorage.setObjectWithCallback(SCOPE_GLOBAL_CONFIG, response.body(), new ServiceConfigListSerializer(), new CipStorageCallback<List<ServiceConfig>>() {
                                @Override
                                public void onGetFinish(boolean isSuccess, String key, ProcessName processName, String errorMessage, List<ServiceConfig> value) {

                                }

                                @Override
                                public void onSetFinish(boolean isSuccess, String key, ProcessName processName, String errorMessage) {

                                }
                            }, ProcessName.DEFAULT);
                        } catch (Exception e) {
                            if (DEBUG) {
                                Log.e(TAG, "swm global onResponse", e);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<List<ServiceConfig>> call, Throwable t) {
                        if (DEBUG) {
                            Log.e(TAG, "swm onFailure", t);
                        }
                    }
                });

        // The space clean starts at once and does not wait for the global fetch.
        OfflineResponseManager.triggerSpaceClean(mContext);
    }

    /**
     * 注册页面给出的离线资源
     *
     * @param scope  作用域
     * @param config 离线资源列表
     * @return boolean 注册是否成功
     */
    public boolean register(String scope, List<ServiceConfig> config) {
        try {
            // The offline switch defaults to true; when it is off, nothing is stored and false is
            // returned.
            if (!KNBConfig.getBooleanConfig("switch_using_offline", true)) {
                return false;
            }
            if (DEBUG) {
                Log.d(TAG, "rg: " + scope + " - " + config, new Exception());
            }
            if (TextUtils.isEmpty(scope)) {
                return false;
            }

            // Any throwable from storing yields false, but is rethrown when KNBWebManager is in
            // debug mode.
            updateServiceConfig(scope, config);
        } catch (Throwable e) {
            if (KNBWebManager.isDebug()) {
                throw e;
            }
            return false;
        }

        return true;
    }

    /**
     * Fetches a config list from configUrl on a pool thread and stores it through register(scope,
     * list). The listener is called on that thread with code 4 when the body is null, 0 when
     * stored, and -1 when register refuses or any exception occurs, passing the exception's
     * message.
     */
    void register(final String scope, final String configUrl, final ServiceWorker.IRegisterListener listener) {
        KNBRuntime.getRuntime().executeOnThreadPool(new Runnable() {
            @Override
            public void run() {
                try {
                    List<ServiceConfig> config = mRetrofit.create(Api.class).getServiceConfig(configUrl).execute().body();
                    if (config == null) {
                        if (listener != null) {
                            listener.onResult(scope, 4, "no config found");
                        }
                    } else {
                        boolean registered = register(scope, config);
                        if (listener != null) {
                            listener.onResult(scope, registered ? 0 : -1, registered ? "succeed" : "register failed");
                        }
                    }
                } catch (Exception e) {
                    if (DEBUG) {
                        Log.e(TAG, "register.run, ", e);
                    }
                    if (listener != null) {
                        listener.onResult(scope, -1, e.getMessage());
                    }
                }
            }
        });
    }

    /**
     * 从 {@link #mCIPStorage} 中删除指定作用域下的所有信息
     *
     * @param scope 作用域
     */
    public boolean unregister(String scope) {
        // Returns false when the switch is off, the scope is empty, or any step throws; steps
        // already done before a throw stay done.
        try {
            if (!KNBConfig.getBooleanConfig("switch_using_offline", true)) {
                return false;
            }
            if (DEBUG) {
                Log.d(TAG, "ur: " + scope, new Exception());
            }
            if (TextUtils.isEmpty(scope)) {
                return false;
            }
            updateServiceConfig(scope, null);

            // After the stored list is deleted, the scope's cache entries and bundle info are
            // dropped, and its offline responses are cleared asynchronously.
            CacheManager.getInstance().removeAllScopeCacheInfo(scope);
            CacheManager.getInstance().removeOfflineBundleInfo(scope);
            OfflineResponseManager.clearScopeAsync(scope);

        } catch (Throwable e) {
            return false;
        }

        return true;
    }

    Retrofit getRetrofit() {
        return mRetrofit;
    }

    Context getContext() {
        return mContext;
    }

    /**
     * 更新 {@link #mCIPStorage} 中的作用域配置
     *
     * @param scope  作用域
     * @param config 配置信息，为空时删除该作用域的配置
     * @return true if config updated
     */
    @SuppressWarnings({"WeakerAccess", "UnusedReturnValue"})
    private boolean updateServiceConfig(String scope, List<ServiceConfig> config) {
        // A null or empty list deletes the scope's key. Otherwise, each entry with an empty scope
        // is given this scope, mutating the caller's objects, and the whole list replaces any
        // earlier one. The result is false only for an empty scope.
        if (DEBUG) {
            Log.d(TAG, "usc: " + scope + "\n" + config);
        }
        if (TextUtils.isEmpty(scope)) {
            return false;
        }

        if (config == null || config.isEmpty()) {
            mCIPStorage.remove(scope, ProcessName.DEFAULT);
        } else {
            for (ServiceConfig serviceConfig : config) {
                if (TextUtils.isEmpty(serviceConfig.scope)) {
                    serviceConfig.scope = scope;
                }
            }
            mCIPStorage.setObject(scope, config, new ServiceConfigListSerializer(), ProcessName.DEFAULT);
        }

        return true;
    }


    /**
     * 根据特定 requestUrl 和 pageUrl 返回第一个匹配的 {@link ServiceConfig}
     *
     * @param requestUrl 资源 URL
     * @param pageUrl    来自页面地址
     * @return 作用域与匹配的 {@link ServiceConfig}
     */
    @Nullable
    Pair<String, ServiceConfig> getFirstMatchedConfig(@NonNull String requestUrl, String pageUrl) {
        boolean hasPageUrl = !TextUtils.isEmpty(pageUrl);

        Set<String> scopeList = getSortedScopeList();

        //筛选出 scope, 作为页面地址 url 的子串作为备选 scope
        List<String> scopeListOfPageUrl = new ArrayList<>();
        for (String scope : scopeList) {
            // A plain string-prefix test; with an empty page URL no scope qualifies, and only the
            // global list is searched.
            if (hasPageUrl && pageUrl.startsWith(scope)) {
                scopeListOfPageUrl.add(scope);
            }
        }

        for (String scope : scopeListOfPageUrl) {
            // Each candidate list is read from storage on every call; a missing or unreadable key
            // yields null and is skipped.
            List<ServiceConfig> serviceConfigList = mCIPStorage.getObject(scope, new ServiceConfigListSerializer(), ProcessName.DEFAULT);
            if (serviceConfigList == null) {
                continue;
            }
            for (ServiceConfig serviceConfig : serviceConfigList) {
                if (serviceConfig.match(requestUrl)) {
                    return Pair.create(scope, serviceConfig);
                }
            }
        }

        // The global list is searched only after every page scope has failed to match.
        List<ServiceConfig> globalServiceConfigList = mCIPStorage.getObject(SCOPE_GLOBAL_CONFIG, new ServiceConfigListSerializer(), ProcessName.DEFAULT);
        if (globalServiceConfigList == null) {
            return null;
        }

        for (ServiceConfig serviceConfig : globalServiceConfigList) {
            if (serviceConfig.match(requestUrl)) {
                return Pair.create(SCOPE_GLOBAL_CONFIG, serviceConfig);
            }
        }
        return null;
    }

    /**
     * 获得当前已存储的作用域列表。有序，按照字符序倒序。标记为 global 的作用域排除不管
     *
     * @return 有序有限列表
     */
    private Set<String> getSortedScopeList() {
        Set<String> scopeList =
                new TreeSet<String>(new Comparator<String>() {
                    @Override
                    public int compare(String o1, String o2) {
                        return o2.compareTo(o1);
                    }
                });

        Map<String, ?> map = mCIPStorage.getAll(ProcessName.DEFAULT);
        for (String key : map.keySet()) {
            if (!SCOPE_GLOBAL_CONFIG.equals(key)) {
                try {
                    scopeList.add(key);
                } catch (Exception e) {
                    if (DEBUG) {
                        Log.e(TAG, null, e);
                    }
                }
            }
        }

        return scopeList;
    }

    /**
     * 设置某个 scope 下无效的离线包 hash 列表
     *
     * @param scope    待设置的 scope
     * @param resIdList 该 scope 下无效的离线包 hash 列表
     */
    public void setInvalidScopeRes(String scope, List<String> resIdList) {
        // An empty scope is ignored, and a second call for the same scope replaces its earlier
        // list.
        if (!TextUtils.isEmpty(scope)) {
            synchronized (invalidScopeRes) {
                invalidScopeRes.put(scope, resIdList);
            }
        }
    }

    /**
     * 注销离线包 hash 被标记为无效的 scope
     */
    public void cleanInvalidScopeRes() {
        // The map is copied under its lock so the checks run without holding it. Each scope is
        // checked in its own pool task and unregistered only when its stored bundle hash is in the
        // list. Entries are not removed, so a later call checks them again. Example: with ["h1"]
        // for scope s, a stored hash h1 unregisters s, while h2 keeps it.
        Map<String, List<String>> map;
        synchronized (invalidScopeRes) {
            map = new HashMap<>(invalidScopeRes);
        }
        for (final Map.Entry<String, List<String>> entry : map.entrySet()) {
            final String scope = entry.getKey();
            final List<String> releaseArea = entry.getValue();
            KNBRuntime.getRuntime().executeOnThreadPool(new Runnable() {
                @Override
                public void run() {
                    OfflineBundleInfo info = OfflineResponseManager.getOfflineBundleInfo(scope);
                    if (info != null && releaseArea != null && releaseArea.contains(info.hash)) {
                        unregister(scope);
                    }
                }
            });
        }
    }
}
