package com.dianping.jscore;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A value passed between the JS engine and native code: null, a boolean, a number, a string,
 * a JSON object or array, or an archive (bytes the native side decodes into models).
 */
public class Value {
    private final Object value;

    public Value() {
        value = null;
    }

    public Value(boolean value) {
        this.value = value;
    }

    public Value(double value) {
        this.value = value;
    }

    public Value(String value) {
        this.value = value;
    }

    public Value(JSONObject value) {
        this.value = value;
    }

    public Value(JSONArray value) {
        this.value = value;
    }

    public Value(byte[] value) {
        this.value = value;
    }

    public Object object() {
        return value;
    }

    public boolean isNull() {
        return value == null;
    }

    /** JSON objects and arrays give their JSON text; null gives null. */
    public String string() {
        return value == null ? null : value.toString();
    }

    public byte[] archive() {
        return value instanceof byte[] ? (byte[]) value : null;
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
