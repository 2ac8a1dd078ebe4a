package com.sankuai.xm.base.util.net;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A JSON object parsed from text.
 */
public class JsonWrapper extends JSONObject {
    public JsonWrapper(String json) throws JSONException {
        super(json);
    }
}
