package com.sankuai.meituan.android.knb;

import android.content.Context;
import android.text.TextUtils;

import com.meituan.android.cipstorage.CipStorageCenter;
import com.meituan.android.common.horn.HornCallback;
import com.meituan.android.common.horn.HornManager;
import com.sankuai.meituan.android.knb.preload.PreloadConfig;
import com.sankuai.meituan.android.knb.preload.PreloadEntity;
import com.sankuai.meituan.android.knb.preload.PreloadEntitySerializer;

/**
 * The container's switches ("switch_using_offline", "switch_using_preload", ...), kept in the
 * storage channel knb_config; the preload page config, pulled from Horn ("preload"); and the
 * storage of the offline-bundle configs (knb_offline_config).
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

    private static final HornCallback PRELOAD_CALLBACK = new HornCallback() {
        @Override
        public void onChanged(boolean b, String s) {
            PreloadEntity entity = b && !TextUtils.isEmpty(s) ? new PreloadEntitySerializer().deserializeFromString(s) : null;
            if (entity != null) {
                PreloadConfig.getInstance().handlePreloadResult(entity);
            }
        }
    };

    /**
     * Pulls the preload config from Horn and hands it to the preload pages, which keep it for the
     * next start.
     */
    public static void pullPreloadConfig() {
        HornManager.init(KNBRuntime.getRuntime().getContext());
        HornManager.register("preload", PRELOAD_CALLBACK);
    }
}
