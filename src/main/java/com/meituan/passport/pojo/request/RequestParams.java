package com.meituan.passport.pojo.request;

import com.meituan.passport.clickaction.ParamEncoder;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The parameters of a passport request. prepare() reads every parameter into the map that is sent.
 */
public class RequestParams {
    private final Map<String, ParamEncoder<?>> encoders = new LinkedHashMap<>();
    private final Map<String, String> params = new HashMap<>();
    /**
     * What an error report of this request carries.
     */
    public Map<String, String> reportParam = new HashMap<>();

    /**
     * A null value drops the parameter.
     */
    public void put(String key, ParamEncoder<?> value) {
        if (value == null) {
            encoders.remove(key);
        } else {
            encoders.put(key, value);
        }
    }

    public Object get(String key) {
        ParamEncoder<?> encoder = encoders.get(key);
        return encoder == null ? null : encoder.get();
    }

    /**
     * Whether the parameters are complete enough to send.
     */
    public boolean validate() {
        return true;
    }

    public void prepare() {
        params.clear();
        for (Map.Entry<String, ParamEncoder<?>> entry : encoders.entrySet()) {
            Object value = entry.getValue().get();
            if (value != null) {
                params.put(entry.getKey(), String.valueOf(value));
            }
        }
        reportParam = new HashMap<>(params);
    }

    public Map<String, String> getParams() {
        return params;
    }
}
