/*
 * Lets the storage center persist CacheInfo objects as JSON strings by delegating both directions
 * to Util.
 */
package com.dianping.titans.service;

import com.meituan.android.cipstorage.Serializer;

public class CacheInfoSerializer implements
        Serializer<CacheInfo> {

    @Override
    public CacheInfo deserializeFromString(String string) {
        return Util.fromJson(string, CacheInfo.class);
    }

    @Override
    public String serializeAsString(CacheInfo object) {
        return Util.toJsonString(object);
    }
}
