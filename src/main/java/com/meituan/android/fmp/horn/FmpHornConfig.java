/*
 * Holds the SDK's remote switches and lists as static fields fed by the Horn configuration
 * service. init runs once per successful call. It starts Horn, first applies the JSON last saved
 * in CIP storage so that values exist before the network answers, and then registers a callback
 * under the key android_fmp_toggle_ plus the app key. Both paths go through parseConfig, which
 * deserializes the JSON with Gson into HornConfigBean, overwrites the static fields and saves only
 * freshly received JSON. The getters return the current statics; until any config arrives they
 * return false, null or 0.
 */
package com.meituan.android.fmp.horn;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.meituan.android.cipstorage.CipStorageCenter;
import com.meituan.android.common.horn.HornCallback;
import com.meituan.android.common.horn.HornManager;
import com.meituan.android.fmp.bean.HornConfigBean;

import java.util.List;

public final class FmpHornConfig {

    /**
     * This is a boxed Boolean tested by auto-unboxing. It is set only after register returns, so
     * an exception inside init leaves it false and a later init call retries.
     */
    private static Boolean initialized = false;

    private static boolean sdkEnable = false;
    private static boolean catReportToggle = false;

    private static List<String> unsupportedViewClasses;
    private static List<String> unsupportedViewPagesWhiteList;
    private static double thresholdForUnsupportedView;

    private static List<String> pageBlacklist;
    private static boolean coldStartEnable = false;

    private static boolean enableMeasureFragment = false;
    private static List<String> fragmentWhiteList;

    private static boolean openApiEnable;

    private FmpHornConfig() {
    }

    public static void init(final Context context, String appKey) {
        if (!initialized) {
            try {
                HornManager.init(context);
                // The cache is applied before registering, so a callback that fires afterwards
                // overwrites the cached values with the newer ones.
                loadCachedConfig(context);

                String key = "android_fmp_toggle_" + appKey;
                HornManager.register(key, new HornCallback() {
                    @Override
                    public void onChanged(boolean b, String s) {
                        // isCache false marks this as network data, which parseConfig writes back
                        // to storage.
                        parseConfig(b, s, context, false);
                    }
                });
                initialized = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The method is synchronized on the class, so the cached load and Horn callbacks cannot
     * interleave their field writes. When b is false or s is empty, nothing changes and the
     * previous values remain. Malformed JSON makes Gson throw; the exception is caught here and
     * the prior values are also kept.
     */
    private synchronized static void parseConfig(boolean b, String s, Context context, boolean isCache) {
        try {
            if (b && !TextUtils.isEmpty(s)) {
                Gson gson = new Gson();
                HornConfigBean hornConfigBean = gson.fromJson(s, HornConfigBean.class);
                sdkEnable = hornConfigBean.sdkEnable;
                catReportToggle = hornConfigBean.catReportToggle;
                unsupportedViewClasses = hornConfigBean.unsupportedViewClasses;
                unsupportedViewPagesWhiteList = hornConfigBean.unsupportedViewPagesWhiteList;
                thresholdForUnsupportedView = hornConfigBean.thresholdForUnsupportedView;
                pageBlacklist = hornConfigBean.pageBlacklist;
                coldStartEnable = hornConfigBean.coldStartEnable;
                enableMeasureFragment = hornConfigBean.enableMeasureFragment;
                fragmentWhiteList = hornConfigBean.fragmentWhiteList;
                openApiEnable = hornConfigBean.openApiEnable;
                // Cached input is not written again, so only a string received from Horn replaces
                // the stored copy.
                if (!isCache) {
                    // The store name, version and key must match loadCachedConfig, or the next
                    // start will not find what is saved here.
                    CipStorageCenter center = CipStorageCenter.instance(context, "fmp_android", 1);
                    center.setString("app_horn", s);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void loadCachedConfig(Context context) {
        CipStorageCenter center = CipStorageCenter.instance(context, "fmp_android", 1);
        // The empty default fails parseConfig's isEmpty check, so a first run with no cache leaves
        // every field at its default.
        String hornCache = center.getString("app_horn", "");
        parseConfig(true, hornCache, context, true);
    }

    public static boolean isSdkEnabled() {
        return sdkEnable;
    }

    public static boolean isCatReportEnabled() {
        return catReportToggle;
    }

    /**
     * The list is returned as the deserialized instance itself, and it is null when the key was
     * absent from the config.
     */
    public static List<String> getPageBlacklist() {
        return pageBlacklist;
    }

    public static List<String> getUnsupportedViewClasses() {
        return unsupportedViewClasses;
    }

    public static List<String> getUnsupportedViewPagesWhiteList() {
        return unsupportedViewPagesWhiteList;
    }

    public static double getThresholdForUnsupportedView() {
        return thresholdForUnsupportedView;
    }

    public static boolean isColdStartEnabled() {
        return coldStartEnable;
    }

    public static boolean isOpenApiEnabled() {
        return openApiEnable;
    }
}
