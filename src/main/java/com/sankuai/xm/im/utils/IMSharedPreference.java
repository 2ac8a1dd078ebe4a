package com.sankuai.xm.im.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Preferences of the logged-in user ("xm_sdk_im_<appId>_<uid>"); init switches them on login.
 */
public class IMSharedPreference {
    private static final IMSharedPreference INSTANCE = new IMSharedPreference();
    private volatile SharedPreferences preferences;

    public static IMSharedPreference getInstance() {
        return INSTANCE;
    }

    public void init(Context context, long uid, short appId) {
        preferences = context.getSharedPreferences("xm_sdk_im_" + appId + "_" + uid, Context.MODE_PRIVATE);
    }

    public String getString(String key, String defValue) {
        return preferences == null ? defValue : preferences.getString(key, defValue);
    }

    /**
     * Returns the editor holding the change (null before init); applyEditor stores it.
     */
    public SharedPreferences.Editor putString(String key, String value) {
        return preferences == null ? null : preferences.edit().putString(key, value);
    }

    public static void applyEditor(SharedPreferences.Editor editor) {
        if (editor != null) {
            editor.apply();
        }
    }
}
