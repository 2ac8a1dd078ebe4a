package com.sankuai.meituan.android.knb;

import android.content.Context;
import android.text.TextUtils;

import com.meituan.android.cipstorage.CipStorageCenter;
import com.sankuai.meituan.android.knb.preload.PreloadConfig;
import com.sankuai.meituan.android.knb.preload.PreloadEntity;
import com.sankuai.meituan.android.knb.preload.PreloadEntitySerializer;

/**
 * The container's switches ("switch_using_offline", "switch_using_preload", ...) and its preload
 * page config ("preload"), kept in the storage channel knb_config; and the storage of the
 * offline-bundle configs (knb_offline_config).
 */
public final class KNBConfig {

    private static CipStorageCenter sConfig;
    private static CipStorageCenter sOfflineConfig;

    private KNBConfig() {
    }

    public static synchronized void init(Context context) {
        if (sConfig == null) {
            sConfig = CipStorageCenter.instance(context, "knb_config");
            sOfflineConfig = CipStorageCenter.instance(context, "knb_offline_config");
        }
    }

    public static boolean hasInited() {
        return sConfig != null;
    }

    public static boolean getBooleanConfig(String key, boolean defaultValue) {
        return sConfig == null ? defaultValue : sConfig.getBoolean(key, defaultValue);
    }

    public static CipStorageCenter getOfflineCIPStorageCenter() {
        return sOfflineConfig;
    }

    /**
     * Hands the stored preload config, if any, to the preload pages.
     */
    public static void pullPreloadConfig() {
        String text = sConfig == null ? null : sConfig.getString("preload", null);
        if (!TextUtils.isEmpty(text)) {
            PreloadEntity entity = new PreloadEntitySerializer().deserializeFromString(text);
            if (entity != null) {
                PreloadConfig.getInstance().handlePreloadResult(entity);
            }
        }
    }
}
