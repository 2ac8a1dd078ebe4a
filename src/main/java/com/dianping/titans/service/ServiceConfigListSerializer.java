/*
 * Converts a list of ServiceConfig rules to one JSON string and back for storage.
 */
package com.dianping.titans.service;

import com.google.gson.reflect.TypeToken;
import com.meituan.android.cipstorage.Serializer;

import java.util.List;

public class ServiceConfigListSerializer implements Serializer<List<ServiceConfig>> {

    @Override
    public List<ServiceConfig> deserializeFromString(String s) {
        // The anonymous TypeToken subclass keeps the List<ServiceConfig> element type that erasure
        // would otherwise lose.
        return Util.fromJson(s, new TypeToken<List<ServiceConfig>>() {
        }.getType());
    }

    @Override
    public String serializeAsString(List<ServiceConfig> serviceConfigs) {
        return Util.toJsonString(serviceConfigs);
    }
}
