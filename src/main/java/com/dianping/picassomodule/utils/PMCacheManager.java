/*
 * Keeps one shared map from string keys to JSON objects, reached through getInstance, and produces
 * random "PMCache_"-prefixed keys that callers can use when storing new entries.
 */
package com.dianping.picassomodule.utils;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

/**
 * picassmodule缓存管理，以键值对形式存储，存picassomodule请求所需的参数和请求到的数据
 */

public class PMCacheManager {

    private static PMCacheManager instance;
    private Map<String,JSONObject> mapCache = new HashMap<>();

    /**
     * Builds the single instance on the first call and returns that same object afterwards.
     */
    public static PMCacheManager getInstance(){
        if(instance == null){
            instance = new PMCacheManager();
        }
        return instance;
    }

    public void set(String key, JSONObject data){
        mapCache.put(key,data);
    }

    /**
     * A null or empty key returns null without touching the map, although set stores entries under
     * any key.
     */
    public JSONObject get(String key){
        return (TextUtils.isEmpty(key))?null:mapCache.get(key);
    }

    public void remove(String key){
        // Null or empty keys are ignored, so removal never touches the map for them.
        if(!TextUtils.isEmpty(key)){
            mapCache.remove(key);
        }
    }

    public String uniqueIdentifier(){
        return "PMCache_" + UUID.randomUUID().toString();
    }
}
