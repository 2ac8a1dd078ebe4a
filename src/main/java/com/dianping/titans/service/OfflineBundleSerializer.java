/*
 * Lets cipstorage store a NetResult.OfflineBundle as JSON text and read it back, both ways through
 * Util's JSON helpers.
 */
package com.dianping.titans.service;

import com.meituan.android.cipstorage.Serializer;

/**
 * Stores a scope's installed bundle as JSON.
 */
class OfflineBundleSerializer implements Serializer<NetResult.OfflineBundle> {

    @Override
    public NetResult.OfflineBundle deserializeFromString(String s) {
        return Util.fromJson(s, NetResult.OfflineBundle.class);
    }

    @Override
    public String serializeAsString(NetResult.OfflineBundle bundle) {
        return Util.toJsonString(bundle);
    }
}
