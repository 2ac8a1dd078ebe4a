/*
 * Wraps a JSONObject and uses an empty one in place of null. A missing key therefore throws
 * JSONException rather than NullPointerException. getObject returns a new wrapper around the
 * nested object.
 */
package com.sankuai.xm.base.util.net;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads a JSON response; getObject walks into a nested object.
 */
public class JSONObjectWrapper {
    private final JSONObject json;

    public JSONObjectWrapper(JSONObject json) {
        this.json = json == null ? new JSONObject() : json;
    }

    public JSONObjectWrapper getObject(String key) throws JSONException {
        return new JSONObjectWrapper(json.getJSONObject(key));
    }

    public int getInt(String key) throws JSONException {
        return json.getInt(key);
    }

    public long getLong(String key) throws JSONException {
        return json.getLong(key);
    }

    public String getString(String key) throws JSONException {
        return json.getString(key);
    }
}
