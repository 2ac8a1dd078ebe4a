/*
 * Converts between Maps and org.json JSONObjects and copies entries from one JSONObject into
 * another. Failures are printed or logged through LogUtil, and the caller gets null, a partial
 * result or an empty result instead of an exception.
 */
package com.meituan.android.common.statistics.utils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {

    public static JSONObject mapToJSONObject(Map<String, ? extends Object> params) {
        JSONObject jsonObject = null;
        if (params != null) {
            try {
                if (params instanceof HashMap) {
                    // Android's JSONObject(Map) throws on a null key, which HashMap allows, so
                    // that key is dropped first; this changes the caller's map, and other Map
                    // types are not cleaned.
                    params.remove(null);
                }
                jsonObject = new JSONObject(params);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return jsonObject;
    }

    public static String mapToJSONString(Map<String, ? extends Object> params) {
        JSONObject jsonObject = mapToJSONObject(params);
        // A null map or a failed conversion yields null rather than "{}".
        return jsonObject != null ? jsonObject.toString() : null;
    }

    public static void copyJSONObject(JSONObject desObj, JSONObject srcObj) {
        if (desObj == null || srcObj == null)
            return;
        Iterator it = srcObj.keys();
        if (it == null)
            return;
        try {
            while (it.hasNext()) {
                String key = (String) it.next();
                Object value = srcObj.get(key);
                // Existing keys in desObj are overwritten; if an exception stops the loop, the
                // keys copied before it stay in desObj.
                desObj.put(key, value);
            }
        } catch (Exception e) {
            LogUtil.e("statistics", "JsonUtil - copyJSONObject:" + e.getMessage(), e);
        }
    }

    public static Map<String, Object> jsonObjectToMap(JSONObject jsonObject) {
        Map<String, Object> map = new HashMap<String, Object>();
        try {
            // jsonObject must be non-null, because only JSONException is caught here.
            Iterator it = jsonObject.keys();
            while (it.hasNext()) {
                String key = (String) it.next();
                map.put(key, jsonObject.get(key));
            }
        } catch (JSONException e) {
            LogUtil.e("statistics", "JsonUtil - jsonObjectToMap:" + e.getMessage(), e);
        }
        return map;
    }

}
