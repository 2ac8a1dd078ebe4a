package com.sankuai.xm.base.util;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class JsonUtils {
    /**
     * Merges two JSON arrays of objects: an item of second whose idKey value is already in first
     * has its fields copied onto that object; all other items are appended. Null when either text
     * is not a JSON array.
     */
    public static JSONArray mergeArray(String idKey, String first, String second) {
        try {
            JSONArray result = TextUtils.isEmpty(first) ? new JSONArray() : new JSONArray(first);
            JSONArray other = TextUtils.isEmpty(second) ? new JSONArray() : new JSONArray(second);
            Map<String, JSONObject> byId = new HashMap<>();
            for (int i = 0; i < result.length(); i++) {
                JSONObject item = result.optJSONObject(i);
                if (item != null && item.has(idKey)) {
                    byId.put(item.optString(idKey), item);
                }
            }
            for (int i = 0; i < other.length(); i++) {
                Object value = other.opt(i);
                JSONObject item = value instanceof JSONObject ? (JSONObject) value : null;
                JSONObject target = item != null && item.has(idKey) ? byId.get(item.optString(idKey)) : null;
                if (target == null) {
                    result.put(value);
                    if (item != null && item.has(idKey)) {
                        byId.put(item.optString(idKey), item);
                    }
                } else {
                    Iterator<String> keys = item.keys();
                    while (keys.hasNext()) {
                        String k = keys.next();
                        target.put(k, item.opt(k));
                    }
                }
            }
            return result;
        } catch (Exception e) {
            return null;
        }
    }
}
