package com.dianping.jscore.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Chained JSONObject building; a put that JSONObject refuses (NaN, null key) is dropped.
 */
public class JSONBuilder {
    private final JSONObject object = new JSONObject();

    public JSONBuilder put(String key, Object value) {
        try {
            object.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    public JSONObject toJSONObject() {
        return object;
    }

    @Override
    public String toString() {
        return object.toString();
    }
}
