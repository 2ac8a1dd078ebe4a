package com.dianping.picassomodule.utils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Map;

/**
 * Whiteboard values as scripts see them: maps become objects, lists and arrays become arrays,
 * everything else stays as it is.
 */
public class PMWhiteBoardUtils {

    public static Object adaptWhiteBoardToJS(Object value) {
        if (value instanceof Map) {
            JSONObject object = new JSONObject();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                try {
                    object.put(String.valueOf(entry.getKey()), adaptWhiteBoardToJS(entry.getValue()));
                } catch (Exception e) {
                    // a key without value is left out
                }
            }
            return object;
        } else if (value instanceof Collection) {
            JSONArray array = new JSONArray();
            for (Object item : (Collection<?>) value) {
                array.put(adaptWhiteBoardToJS(item));
            }
            return array;
        } else if (value != null && value.getClass().isArray()) {
            JSONArray array = new JSONArray();
            for (int n = 0; n < Array.getLength(value); n++) {
                array.put(adaptWhiteBoardToJS(Array.get(value, n)));
            }
            return array;
        }
        return value;
    }
}
