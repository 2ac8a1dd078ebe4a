/*
 * Converts OfflineConfig records to and from JSON text through Util, so the storage center can
 * persist them as strings.
 */
package com.dianping.titans.offline.utils;

import com.dianping.titans.offline.bean.OfflineConfig;
import com.dianping.titans.service.Util;
import com.google.gson.reflect.TypeToken;
import com.meituan.android.cipstorage.Serializer;

import java.lang.reflect.Type;

public class OfflineConfigSerializer implements
        Serializer<OfflineConfig> {

    @Override
    public OfflineConfig deserializeFromString(String string) {
        // The anonymous TypeToken subclass captures the concrete OfflineConfig type for
        // Util.fromJson.
        Type type = new TypeToken<OfflineConfig>() {
        }.getType();
        return Util.fromJson(string, type);
    }

    @Override
    public String serializeAsString(OfflineConfig object) {
        return Util.toJsonString(object);
    }
}
