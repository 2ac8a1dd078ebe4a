/*
 * Turns a config key into lists of module-name groups. It reads the in-memory list cache first
 * and, on a miss or an empty result, rebuilds the groups from the version-keyed ModulesConfig
 * file. If that file is missing or empty, it falls back to the bundled "moduleconfiglist" asset
 * and asks ModuleConfigManager to refresh from the server. As a side effect of building, it
 * registers Picasso URLs in PicassoModuleMapping and typed ModuleEntry objects in
 * ModuleConfigCache.
 */
package com.dianping.eunomia;

import android.content.Context;
import android.text.TextUtils;

import com.dianping.archive.DPObject;
import com.dianping.archive.Unarchiver;
import com.dianping.cache.CacheManager;
import com.dianping.model.KV;
import com.dianping.picasso.PicassoModuleMapping;
import com.dianping.util.Logger;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ModuleConfigLoader {
    private static ModuleConfigLoader instance;

    private ModuleConfigLoader() {
    }

    public static ModuleConfigLoader getInstance() {
        if (instance == null) {
            instance = new ModuleConfigLoader();
        }
        return instance;
    }

    protected List<ArrayList<String>> getConfigList(Context context, String key) {
        return getConfigList(context, key, true);
    }

    /**
     * When useCache is false, the memory cache is not read, but the rebuilt list is still saved to
     * it. An empty list counts as a miss, so a key with no groups is rebuilt and saved again on
     * every call.
     */
    protected List<ArrayList<String>> getConfigList(Context context, String key, boolean useCache) {
        ArrayList<ArrayList<String>> configList = new ArrayList<>();
        if (useCache) {
            configList = (ArrayList) CacheManager.getInstance().loadObject(key, "moduleconfiglistmemory", 3599999L);
        }
        if (configList == null || configList.size() == 0) {
            configList = buildConfigList(context, key);
            CacheManager.getInstance().saveSerializable(key, "moduleconfiglistmemory", configList, 3599999L, true);
            Logger.debug("ModuleHelper", "put to memory cache: " + key);
        } else {
            Logger.debug("ModuleHelper", "load from memory cache: " + key);
        }
        return configList;
    }

    /**
     * Every KV whose key equals key adds its groups, in order. Its value must be a JSON array of
     * arrays, and each inner array becomes one group. For example,
     * [["a","{\"n\":\"b\",\"url\":\"u\",\"type\":1}"],[]] gives [["a","b"],[]], maps b to "u" and
     * caches ModuleEntry(b, 1, "u").
     */
    private ArrayList<ArrayList<String>> buildConfigList(Context context, String key) {
        ModulesConfig modules = getCachedConfig();
        ArrayList<ArrayList<String>> configList = new ArrayList<>();
        if (modules == null || modules.configs == null || modules.configs.length == 0) {
            Logger.debug("ModuleHelper", "ModulesConfig has no cache cache name: moduleconfiglist_" + ModuleConfigManager.getInstance().getVersionCode());
            Logger.debug("ModuleHelper", "load from assets");
            modules = loadConfigFromAssets(context);
            // Asks for a server copy so later builds can use the cached file; it sends nothing
            // unless the manager has both a request service and a context.
            ModuleConfigManager.getInstance().refresh();
        } else {
            Logger.debug("ModuleHelper", "load from cache file");
        }
        if (modules != null && modules.configs != null && modules.configs.length > 0) {
            KV[] kVArr = modules.configs;
            for (KV kv : kVArr) {
                if (!TextUtils.isEmpty(kv.key) && kv.key.equals(key)) {
                    JSONArray ja = null;
                    try {
                        // On bad JSON, ja stays null and paLength is 0, so this KV adds no groups.
                        ja = new JSONArray(kv.value);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    int paLength = ja == null ? 0 : ja.length();
                    for (int iLoop = 0; iLoop < paLength; iLoop++) {
                        ArrayList<String> itemList = new ArrayList<>();
                        int paLength2 = ja.optJSONArray(iLoop) == null ? 0 : ja.optJSONArray(iLoop).length();
                        for (int iLoop2 = 0; iLoop2 < paLength2; iLoop2++) {
                            String moduleName = ja.optJSONArray(iLoop).optString(iLoop2);
                            String picassoUrl = "";
                            int type = 0;
                            // Plain strings are used as module names unchanged; JSON objects
                            // supply the name "n", "url" and "type". A parse failure blanks the
                            // name, so the item is dropped.
                            if (ModuleUtils.isValidJson(moduleName)) {
                                try {
                                    JSONObject object = new JSONObject(moduleName);
                                    moduleName = object.optString("n");
                                    picassoUrl = object.optString("url");
                                    type = object.optInt("type");
                                } catch (JSONException e1) {
                                    moduleName = "";
                                    e1.printStackTrace();
                                }
                            }
                            // A URL mapping is registered only when both the name and the URL are
                            // non-empty.
                            if (!TextUtils.isEmpty(moduleName) && !TextUtils.isEmpty(picassoUrl)) {
                                PicassoModuleMapping.getInstance().setPicassoUrl(moduleName, picassoUrl);
                            }
                            // A type of 0, which is also optInt's value when "type" is absent,
                            // means no ModuleEntry is cached.
                            if (!TextUtils.isEmpty(moduleName) && type != 0) {
                                ModuleEntry entry = new ModuleEntry();
                                entry.id = moduleName;
                                entry.type = type;
                                entry.uri = picassoUrl;
                                ModuleConfigCache.getInstance().put(moduleName, entry);
                            }
                            if (!TextUtils.isEmpty(moduleName)) {
                                itemList.add(moduleName);
                            }
                        }
                        configList.add(itemList);
                    }
                }
            }
        }
        return configList;
    }

    /**
     * The cache name includes the current version code, so after the version changes the previous
     * version's file is not found here.
     */
    public ModulesConfig getCachedConfig() {
        return CacheManager.getInstance().loadParcelable("moduleconfiglist_" + ModuleConfigManager.getInstance().getVersionCode(), null, 31539600000L, false, ModulesConfig.CREATOR);
    }

    /**
     * Reads the whole asset in one call sized by available(), then decodes it as a DPObject
     * archive. Returns null after logging if reading or decoding fails.
     */
    public ModulesConfig loadConfigFromAssets(Context context) {
        DPObject dpObj = null;
        try {
            InputStream fin = context.getResources().getAssets().open("moduleconfiglist");
            byte[] data = new byte[fin.available()];
            fin.read(data);
            fin.close();
            Unarchiver decoder = new Unarchiver(data);
            dpObj = decoder.readDPObject();
        } catch (Exception e) {
            Logger.error("ModuleHelper", "loadFromFile failed", e);
        }
        if (dpObj != null) {
            try {
                return dpObj.decodeToObject(ModulesConfig.ARCHIVE_CREATOR);
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Clears only the list cache in memory; the version-keyed ModulesConfig file stays.
     */
    protected void clearMemoryCache() {
        CacheManager.getInstance().clearAll("moduleconfiglistmemory");
    }
}
