/*
 * Converts the preload entity to and from JSON through the titans Util helpers, so CipStorage can
 * save and restore it as a string.
 */
package com.sankuai.meituan.android.knb.preload;

import com.dianping.titans.service.Util;
import com.google.gson.reflect.TypeToken;
import com.meituan.android.cipstorage.Serializer;

public class PreloadEntitySerializer implements Serializer<PreloadEntity> {
    @Override
    public PreloadEntity deserializeFromString(String s) {
        return Util.fromJson(s, new TypeToken<PreloadEntity>(){}.getType());
    }

    @Override
    public String serializeAsString(PreloadEntity preloadEntity) {
        return Util.toJsonString(preloadEntity);
    }
}
