package com.meituan.android.common.statistics.entity;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Business fields of an event, sent as the val_val object.
 */
public class BusinessInfo {
    public Map<String, Object> custom = new HashMap<>();

    public JSONObject toJson() {
        return new JSONObject(custom);
    }
}
