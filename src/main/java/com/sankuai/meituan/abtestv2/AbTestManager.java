package com.sankuai.meituan.abtestv2;

import android.content.Context;

import java.util.Map;

/**
 * A/B test strategies by experiment name. The strategy service can't be had here, so only the
 * strategies set in the developer config (active while its switcher setting is on) are known.
 */
public class AbTestManager {
    private static volatile AbTestManager instance;
    private final Context context;

    private AbTestManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static AbTestManager getInstance(Context context) {
        if (instance == null) {
            synchronized (AbTestManager.class) {
                if (instance == null) {
                    instance = new AbTestManager(context);
                }
            }
        }
        return instance;
    }

    /**
     * The strategy of the experiment, null when none is known.
     */
    public String getStrategy(String name) {
        if (AbTestDevConfigPrefs.getSwitcherSetting(context) == 0) {
            return null;
        }
        Map<String, String> config = AbTestDevConfigPrefs.getDevConfig(context);
        return config == null ? null : config.get(name);
    }
}
