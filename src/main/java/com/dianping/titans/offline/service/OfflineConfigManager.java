/*
 * Reads and updates per-scope OfflineConfig records kept in the offline storage center from
 * KNBConfig. Each record is stored under its scope as the key and converted through
 * OfflineConfigSerializer. setLastUpdateByScope stamps the current time on an existing record.
 * canUpdateOfflineBundle compares that stamp with the record's interval to decide whether the
 * scope may fetch a new bundle.
 */
package com.dianping.titans.offline.service;

import com.dianping.titans.offline.bean.OfflineConfig;
import com.dianping.titans.offline.utils.OfflineConfigSerializer;
import com.meituan.android.cipstorage.CipStorageCenter;
import com.meituan.android.cipstorage.ProcessName;
import com.sankuai.meituan.android.knb.KNBConfig;

import java.util.HashMap;
import java.util.Map;

public class OfflineConfigManager {

    static OfflineConfigSerializer offlineConfigSerializer = new OfflineConfigSerializer();

    /**
     * Only changes a scope that already has a record; when none is stored nothing is written, so
     * canUpdateOfflineBundle keeps returning true for that scope.
     */
    public static void setLastUpdateByScope(String scope) {
        CipStorageCenter offlineCIPStorageCenter = KNBConfig.getOfflineCIPStorageCenter();
        OfflineConfig OfflineConfig = offlineCIPStorageCenter.getObject(scope, offlineConfigSerializer, ProcessName.DEFAULT);
        if (OfflineConfig != null) {
            OfflineConfig.setLastUpdate(System.currentTimeMillis());
            offlineCIPStorageCenter.setObject(scope, OfflineConfig, offlineConfigSerializer, ProcessName.DEFAULT);
        }
    }

    public static boolean canUpdateOfflineBundle(String scope) {
        long time = System.currentTimeMillis();
        CipStorageCenter offlineCIPStorageCenter = KNBConfig.getOfflineCIPStorageCenter();
        OfflineConfig OfflineConfig = offlineCIPStorageCenter.getObject(scope, offlineConfigSerializer, ProcessName.DEFAULT);
        if (OfflineConfig == null) {
            // 没有配置项，直接返回true
            return true;
        } else if (OfflineConfig.getLastUpdate() == 0) {
            return true;
        } else if (time - OfflineConfig.getLastUpdate() > OfflineConfig.getInterval()) {
            return true;
        }
        return false;
    }

    public static Map<String, OfflineConfig> getAllOfflineConfig() {
        Map<String, ?> map = KNBConfig.getOfflineCIPStorageCenter().getAll(ProcessName.DEFAULT);
        Map<String, OfflineConfig> result = new HashMap<>();
        OfflineConfigSerializer serializer = new OfflineConfigSerializer();
        for (Map.Entry<String, ?> entry : map.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();
            // getAll may return a value already as an OfflineConfig or in its stored string form;
            // string values are parsed with a local serializer.
            if (value instanceof OfflineConfig) {
                result.put(key, (OfflineConfig) value);
            } else {
                result.put(key, serializer.deserializeFromString((String) value));
            }
        }
        return result;
    }

    public static OfflineConfig getOfflineConfigByScope(String scope) {
        return KNBConfig.getOfflineCIPStorageCenter().getObject(scope, offlineConfigSerializer, ProcessName.DEFAULT);
    }

}
