package com.dianping.titans.js;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A bridge answer made of named properties.
 */
public class JsBridgeResult extends com.dianping.titansmodel.BaseJsResult {

    private final Map<String, Object> properties = new LinkedHashMap<>();

    public void putProperty(String name, Object value) {
        properties.put(name, value);
    }

    @Override
    public void writeToJSON(JSONObject json) {
        super.writeToJSON(json);
        try {
            for (Map.Entry<String, Object> entry : properties.entrySet()) {
                json.put(entry.getKey(), entry.getValue());
            }
        } catch (JSONException ignored) {
        }
    }
}
