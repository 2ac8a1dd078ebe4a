package com.sankuai.meituan.abtestv2;

import android.content.Context;

import java.util.Map;

/**
 * A/B test strategies by experiment name. The strategy service can't be had here, so only the
 * strategies set in the developer config (active while its switcher setting is on) are known.
 */
public class d {
    private static volatile d instance;
    private final Context context;

    private d(Context context) {
        this.context = context.getApplicationContext();
    }

    public static d a(Context context) {
        if (instance == null) {
            synchronized (d.class) {
                if (instance == null) {
                    instance = new d(context);
                }
            }
        }
        return instance;
    }

    /**
     * The strategy of the experiment, null when none is known.
     */
    public String a(String name) {
        if (AbTestDevConfigPrefs.getSwitcherSetting(context) == 0) {
            return null;
        }
        Map<String, String> config = AbTestDevConfigPrefs.getDevConfig(context);
        return config == null ? null : config.get(name);
    }
}
