/*
 * Converts stored values to and from JSON text, passing both directions to Util and reading
 * strings back with the Type given at construction.
 */
package com.dianping.titans.service;

import com.meituan.android.cipstorage.Serializer;

import java.lang.reflect.Type;

public class ConfigSerializer<T> implements
        Serializer<T> {

    /**
     * A Type rather than a Class, so a parameterized target such as a generic list can still be
     * described to the JSON reader despite erasure.
     */
    private final Type type;

    public ConfigSerializer(Type type) {
        this.type = type;
    }

    @Override
    public T deserializeFromString(String config) {
        return Util.fromJson(config, type);
    }

    @Override
    public String serializeAsString(T object) {
        return Util.toJsonString(object);
    }
}
