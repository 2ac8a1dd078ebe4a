/*
 * Reads A/B test developer settings from the private "status" SharedPreferences: a JSON string map
 * and an integer switcher value.
 */
package com.sankuai.meituan.abtestv2;

import android.content.Context;
import android.content.SharedPreferences;

import com.meituan.android.turbo.Turbo;
import com.meituan.android.turbo.TypeUtils;
import com.meituan.android.turbo.exceptions.TurboException;

import java.util.HashMap;
import java.util.Map;

class AbTestDevConfigPrefs {
    public static synchronized Map<String, String> getDevConfig(Context context) {
        Map<String, String> map;
        SharedPreferences sharedPreferences = context.getSharedPreferences("status", Context.MODE_PRIVATE);
        try {
            // Parses the stored JSON into a String-to-String map; a TurboException falls back to
            // an empty HashMap instead of propagating.
            map = (Map) Turbo.fromJson(TypeUtils.newParameterizedType(Map.class, String.class, String.class), sharedPreferences.getString("abtestv2_dev_config_pref", ""));
        } catch (TurboException e) {
            e.printStackTrace();
            map = new HashMap<>();
        }
        return map;
    }

    static int getSwitcherSetting(Context context) {
        if (context != null) {
            // Returns 0 both for a null context and when the key was never written.
            return context.getSharedPreferences("status", Context.MODE_PRIVATE).getInt("abtestv2_setting_switcher_pref", 0);
        }
        return 0;
    }
}
