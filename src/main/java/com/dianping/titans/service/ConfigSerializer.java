/*
 * Generic storage serializer that writes any object as JSON through Util and reads strings back
 * with a TypeToken built on the type parameter T.
 */
package com.dianping.titans.service;

import com.google.gson.reflect.TypeToken;
import com.meituan.android.cipstorage.Serializer;

import java.lang.reflect.Type;

public class ConfigSerializer<T> implements
        Serializer<T> {

    @Override
    public T deserializeFromString(String config) {
        Type type = new TypeToken<T>() {
        }.getType();
        return Util.fromJson(config, type);
    }

    @Override
    public String serializeAsString(T object) {
        return Util.toJsonString(object);
    }
}
