/*
 * Holds the process-wide switch that decides whether requests go through the shark client. The
 * switch is built from a JSON config that arrives either through the LocalConfigBase load path or
 * from a copy persisted in shared preferences. New content enters through notifyListener, which
 * persists it and then parses it in loadConfig. loadFromLocal replays the persisted copy only
 * while no load has completed yet. Nothing is parsed unless setUseShark(true) was called first,
 * and every query method answers false or null while that flag is off. isUseSharkClient matches
 * URLs against the config's url filters and memoizes the answers in a small LRU cache that every
 * reload clears.
 */
package com.sankuai.xm.network.net.config;

import android.support.v4.util.LruCache;
import android.text.TextUtils;

import com.sankuai.xm.base.BaseManager;
import com.sankuai.xm.config.LocalConfigBase;
import com.sankuai.xm.network.NetworkLogger;
import com.sankuai.xm.network.httpurlconnection.RequestDispatcher;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfigChooseManager extends LocalConfigBase {
    /**
     * Master gate: while false, loadConfig parses nothing and isSharkEnabled, getSharkConfig and
     * isUseSharkClient all report shark as off.
     */
    private boolean mUseShark = false;
    /**
     * Set by loadConfig after a parse attempt; volatile so other threads see it and loadFromLocal
     * stops replaying the cache.
     */
    private volatile boolean mLoaded = false;
    private SharkConfig mSharkConfig = null;
    /**
     * Memoized substring-match results per URL, at most 15 entries; emptied on every config reload
     * so old filters never answer for new ones.
     */
    private LruCache<String, Boolean> mUrlCache = new LruCache<>(15);

    private static int appId;

    private static class SingletonHolder {
        public static final ConfigChooseManager INSTANCE = new ConfigChooseManager();
    }

    private ConfigChooseManager() {
    }

    public static ConfigChooseManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public void start(String config) {
        super.load(config, false, false);
    }

    @Override
    protected void notifyListener() throws Exception {
        saveConfig(lastContent);
        loadConfig(lastContent, new SharkSwitchListener() {
            @Override
            public void onSharkSwitchChanged() {
                if (RequestDispatcher.initShark().isInitialized()) {
                    RequestDispatcher.initShark().reinitialize();
                }
            }
        });
    }

    /**
     * Parses newConfig into a SharkConfig: appid as an int, shark_enable true only for the string
     * "true" in any letter case, and url_filters with empty entries dropped. A parse failure
     * leaves the new config null, which counts as a switch change if a config was loaded before.
     * Example: an old config with enable=true and new JSON with shark_enable "TRUE" is no change,
     * so no callback.
     */
    public void loadConfig(String newConfig, SharkSwitchListener sharkSwitchChangeListener) {
        NetworkLogger.log("ConfigChooseManager loadConfig mUseShark " + mUseShark + " mSharkConfig is not null? " + (mSharkConfig != null) +
                " sharkSwitchChangeListener is not null? " + (sharkSwitchChangeListener != null));

        if (!mUseShark) {
            return;
        }
        SharkConfig sharkConfig = null;
        try {
            JSONObject dataJSON = new JSONObject(newConfig);
            if (dataJSON != null) {
                sharkConfig = new SharkConfig();
                sharkConfig.setAppId(dataJSON.optInt("appid"));
                sharkConfig.setSharkEnable(dataJSON.optString("shark_enable", "").equalsIgnoreCase("true"));
                JSONArray urlFilters = dataJSON.optJSONArray("url_filters");
                if (urlFilters != null) {
                    int len = urlFilters.length();
                    List<String> urlFilterList = new ArrayList<>();
                    for (int i = 0; i < len; i++) {
                        if (!TextUtils.isEmpty(urlFilters.optString(i))) {
                            urlFilterList.add(urlFilters.optString(i));
                        }
                    }
                    sharkConfig.setUrlFilters(urlFilterList);
                }
                NetworkLogger.log("ConfigChooseManager loadConfig mUseShark id=" +appId +",mSharkConfig=" + sharkConfig);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Filters may have changed, so cached URL decisions are dropped even when the switch
        // itself did not flip.
        mUrlCache.evictAll();
        boolean isSharkSwitchChange = false;
        // A change means null to non-null, non-null to null, or a differing enable flag; new url
        // filters or a new appid alone do not count.
        if ((mSharkConfig == null && sharkConfig != null) || (mSharkConfig != null && sharkConfig == null) || (mSharkConfig != null && sharkConfig != null && mSharkConfig.isSharkEnable() != sharkConfig.isSharkEnable())) {
            isSharkSwitchChange = true;
        }

        mSharkConfig = sharkConfig;
        if (isSharkSwitchChange && sharkSwitchChangeListener != null) {
            // 只有当开关发生变化的时候，才通知监听者
            NetworkLogger.log("ConfigChooseManager::isSharkSwitchChange");
            sharkSwitchChangeListener.onSharkSwitchChanged();
        }
        // Set even when parsing failed, so a later loadFromLocal will not overwrite what this load
        // produced.
        mLoaded = true;
    }

    /**
     * Replays the persisted config with no listener, so a startup load never triggers a shark
     * reinitialization; an expired or empty cache leaves mSharkConfig as it was.
     */
    public void loadFromLocal() {
        if (!mLoaded) {
            if (mUseShark) {
                String cachedConf = getCachedConfig();
                if (TextUtils.isEmpty(cachedConf)) {
                    NetworkLogger.log("ConfigChooseManager getCacheAndCheck null");
                    return;
                }
                loadConfig(cachedConf, null);
            } else {
                NetworkLogger.log("ConfigChooseManager loadFromLocal mUseShark " + mUseShark);
            }
        } else {
            NetworkLogger.log("ConfigChooseManager loadFromLocal isLoaded");
        }
    }

    public void saveConfig(String config) {
        NetworkLogger.log("ConfigChooseManager saveConfig " + config);

        // The timestamp written alongside drives the expiry check in getCachedConfig; apply()
        // commits asynchronously.
        BaseManager.getPreferences().edit().putLong("dx_sdk_shark_config_time", System.currentTimeMillis())
                .putString("dx_sdk_shark_config", config).apply();
    }

    private String getCachedConfig() {
        // A missing timestamp defaults to now, giving an elapsed time of about zero, so the cache
        // counts as fresh.
        long time = BaseManager.getPreferences().getLong("dx_sdk_shark_config_time", System.currentTimeMillis());
        // 缓存超过30小时即清空
        if ((System.currentTimeMillis() - time) >= 1000 * 60 * 60 * 30) {
            saveConfig("");
            return "";
        }
        return BaseManager.getPreferences().getString("dx_sdk_shark_config", "");
    }

    public void setUseShark(boolean sharkEnable) {
        mUseShark = sharkEnable;
    }

    public boolean isSharkEnabled() {
        // 如果useshark直接为false，直接返回false即可
        if (!mUseShark) {
            return false;
        }
        return mSharkConfig != null && mSharkConfig.isSharkEnable();
    }

    public SharkConfig getSharkConfig() {
        // 如果useshark直接为false，直接返回null即可
        if (!mUseShark) {
            return null;
        }
        return mSharkConfig;
    }

    public boolean isUseSharkClient(String url) {
        if (!mUseShark) {
            return false;
        }
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        SharkConfig sharkConfig = getSharkConfig();
        if (sharkConfig == null) {
            return false;
        }
        if (!sharkConfig.isSharkEnable()) {
            return false;
        }
        List<String> libs = sharkConfig.getUrlFilters();
        if (libs == null || libs.isEmpty()) {
            return true;
        }
        NetworkLogger.log("ConfigChooseManager isUseSharkClient url " + url + " use shark ? " + mUrlCache.get(url));
        // A cache hit skips the filter scan; entries stay valid until the next loadConfig evicts
        // them all.
        if (mUrlCache.get(url) != null) {
            return mUrlCache.get(url);
        }

        // url包含任一过滤项即走shark，匹配结果缓存
        for (String lib : libs) {
            if (url.contains(lib)) {
                NetworkLogger.log("ConfigChooseManager isUseSharkClient match url " + lib);
                mUrlCache.put(url, true);
                return true;
            }
        }
        // Misses are cached too, so a URL that matches nothing is scanned once per loaded config.
        mUrlCache.put(url, false);
        return false;
    }

    /**
     * Static; in the code shown it is read only by the log line in loadConfig.
     */
    public static void setAppId(int id) {
        appId = id;
    }

    public interface SharkSwitchListener {
        void onSharkSwitchChanged();
    }
}
