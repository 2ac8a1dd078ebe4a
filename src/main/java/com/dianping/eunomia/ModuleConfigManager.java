/*
 * Singleton that downloads the module configuration over MApi, stores the decoded result in
 * CacheManager under a key built from the app version code, and hands out config lists by
 * delegating to ModuleConfigLoader. refresh() calls sendRequest, which aborts any outstanding
 * request, records the send time and issues a GET. The service answers through onRequestFinish or
 * onRequestFailed, which pass on to the typed handlers. On success the configs are saved, the
 * entry for an older version code is removed, and the in-memory caches are cleared. moduleName
 * holds the last key looked up or matched.
 */
package com.dianping.eunomia;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;

import com.dianping.archive.DPObject;
import com.dianping.cache.CacheManager;
import com.dianping.codelog.CodeLogger;
import com.dianping.dataservice.Request;
import com.dianping.dataservice.RequestHandler;
import com.dianping.dataservice.Response;
import com.dianping.apache.http.NameValuePair;
import com.dianping.dataservice.mapi.BasicMApiRequest;
import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MapiRequest;
import com.dianping.dataservice.mapi.MApiResponse;
import com.dianping.dataservice.mapi.MApiService;
import com.dianping.dataservice.mapi.impl.DefaultMApiService;
import com.meituan.android.singleton.ContextHolder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ModuleConfigManager implements RequestHandler {
    /**
     * Created lazily on the first getInstance call, under the class lock.
     */
    private static ModuleConfigManager instance;
    /**
     * The one in-flight request, or null; sendRequest aborts it before sending another, and both
     * result handlers reset it.
     */
    private MapiRequest currentRequest;
    private ThreadPoolExecutor executor;
    private Handler handler;
    private long lastUpdateTime;
    private MApiService requestService;
    /**
     * -1 means unset, in which case getVersionCode falls back to the installed app's version code.
     */
    private int versionCode;
    private Context context = null;
    /**
     * 3600000 ms, which is one hour.
     */
    private long updateInterval = 3600000;
    private String moduleName = "";

    private ModuleConfigManager() {
        this.lastUpdateTime = 0L;
        this.versionCode = -1;
        // A no-argument Handler binds to the Looper of the constructing thread, so the first
        // getInstance call needs a thread that has a Looper.
        this.handler = new Handler();
        // With an unbounded LinkedBlockingQueue, extra tasks wait in the queue instead of starting
        // new threads, so no more than the 2 core threads run.
        this.executor = new ThreadPoolExecutor(2, 3, 30L, TimeUnit.SECONDS, new LinkedBlockingQueue());
        this.context = ContextHolder.getContext();
        this.requestService = new DefaultMApiService(this.context);
    }

    public static synchronized ModuleConfigManager getInstance() {
        ModuleConfigManager moduleConfigManager;
        synchronized (ModuleConfigManager.class) {
            if (instance == null) {
                instance = new ModuleConfigManager();
            }
            moduleConfigManager = instance;
        }
        return moduleConfigManager;
    }

    public int getVersionCode() {
        return this.versionCode != -1 ? this.versionCode : ModuleUtils.getAppVersionCode(this.context);
    }

    public void refresh() {
        // Both are set in the constructor, so this only guards against a null context from
        // ContextHolder.
        if (this.requestService != null && this.context != null) {
            sendRequest();
        }
    }

    public List<ArrayList<String>> getConfigList(Context context, String key) {
        this.moduleName = key;
        return ModuleConfigLoader.getInstance().getConfigList(context, key);
    }

    public List<ArrayList<String>> getConfigList(Context context, String key, boolean useCache) {
        this.moduleName = key;
        return ModuleConfigLoader.getInstance().getConfigList(context, key, useCache);
    }

    /**
     * Tries the keys in order with useCache false and returns the first non-empty list, or null
     * when none match or keyList is empty. getConfigList sets moduleName on each try, so for
     * {"a","b"} with "a" empty and "b" filled, moduleName ends as "b".
     */
    public List<ArrayList<String>> getFirstAvailableConfigList(Context context, String[] keyList) {
        for (String key : keyList) {
            List<ArrayList<String>> configList = getConfigList(context, key, false);
            if (configList != null && !configList.isEmpty()) {
                this.moduleName = key;
                return configList;
            }
        }
        return null;
    }

    public String getModuleName() {
        return this.moduleName;
    }

    public void clearCache() {
        ModuleConfigLoader.getInstance().clearMemoryCache();
        CacheManager.getInstance().clearAll("moduleconfigframememory");
    }

    private void sendRequest() {
        // Aborting first keeps at most one response on its way to this handler.
        if (this.currentRequest != null) {
            this.requestService.abort(this.currentRequest, this, true);
            this.currentRequest = null;
        }
        SharedPreferences latestTimePreference = this.context.getSharedPreferences(this.context.getPackageName(), Context.MODE_PRIVATE);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss SSS");
        Date date = new Date();
        String req_Time = format.format(date);
        // Stores the send time in the preferences file named after the package, with millisecond
        // precision.
        latestTimePreference.edit().putString("module_req_time", req_Time.toString()).apply();
        // The version code goes into the query, for example vcode=1040.
        this.currentRequest = BasicMApiRequest.mapiGet("http://api.example/mapi/framework/modulesconfig.bin?vcode=" + getVersionCode(), CacheType.SERVICE);
        this.requestService.exec(this.currentRequest, this);
        // Logging errors are swallowed so they cannot break the request.
        try {
            CodeLogger.info(ModuleConfigManager.class, "ModuleManager Request Send : " + req_Time);
        } catch (Exception e) {
        }
    }

    @Override
    public void onRequestFailed(Request request, Response response) {
        onMapiRequestFailed((MapiRequest) request, (MApiResponse) response);
    }

    public void onMapiRequestFailed(MapiRequest request, MApiResponse response) {
        this.currentRequest = null;
        try {
            CodeLogger.info(ModuleConfigManager.class, "ModuleManager Request Failed ");
        } catch (Exception e) {
        }
    }

    @Override
    public void onRequestFinish(Request request, Response response) {
        onRequestSucceeded((MapiRequest) request, (MApiResponse) response);
    }

    public void onRequestSucceeded(MapiRequest request, MApiResponse response) {
        // A null result returns before the caches are touched.
        DPObject result = (DPObject) response.result();
        if (result == null) {
            return;
        }
        ModulesConfig modules = null;
        this.currentRequest = null;
        try {
            // If decoding or a preference write throws, the exception is printed and modules may
            // stay null, which skips the save below.
            modules = result.decodeToObject(ModulesConfig.ARCHIVE_CREATOR);
            SharedPreferences spf = this.context.getSharedPreferences("moduleconfig", Context.MODE_PRIVATE);
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss SSS");
            Date date = new Date();
            String resp_Time = format.format(date);
            spf.edit().putString("shopinfo_moduleconfig_resp_time", resp_Time.toString()).apply();
            // Each header is written as "name:value" followed by a newline.
            StringBuilder sb = new StringBuilder();
            List<NameValuePair> headers = response.headers();
            if (headers != null) {
                int hSize = headers.size();
                for (int hLoop = 0; hLoop < hSize; hLoop++) {
                    NameValuePair header = headers.get(hLoop);
                    sb.append(header.getName()).append(":").append(header.getValue()).append("\n");
                }
            }
            boolean isCache = response.isCache();
            spf.edit().putString("shopinfo_moduleconfig_header", sb.toString()).putString("shopinfo_moduleconfig_iscache", isCache + "").apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The older entry is cleaned up only when the configs are non-empty and the save succeeds.
        // 31539600000 ms is 365 days plus one hour.
        if (modules != null && modules.configs != null && modules.configs.length > 0 && CacheManager.getInstance().saveParcelable("moduleconfiglist_" + getVersionCode(), null, modules, 31539600000L, false)) {
            int previousCode = 0;
            // A missing or non-Integer stored value counts as version 0.
            Object codeOb = CacheManager.getInstance().loadObject("eunomia_versioncode", null, 31539600000L);
            if (codeOb == null) {
                previousCode = 0;
            } else if (codeOb instanceof Integer) {
                previousCode = ((Integer) codeOb).intValue();
            }
            // For example, if 1030 is stored and the code is now 1040, the old
            // "moduleconfiglist_1030" entry is removed and 1040 is recorded. With no stored code,
            // the "moduleconfiglist_0" entry is removed.
            if (getVersionCode() != previousCode) {
                CodeLogger.info(ModuleConfigManager.class, "update cache file to version " + getVersionCode() + "; delete version " + previousCode);
                CacheManager.getInstance().remove("moduleconfiglist_" + previousCode, null);
                CacheManager.getInstance().saveSerializable("eunomia_versioncode", null, Integer.valueOf(getVersionCode()), 31539600000L, false);
            }
            this.lastUpdateTime = System.currentTimeMillis();
            // Runs after the new list is saved, so stale memory copies are dropped only once the
            // new data exists.
            clearCache();
            Log.d("ModuleHelper", "shopview module cache clean");
        }
    }
}
