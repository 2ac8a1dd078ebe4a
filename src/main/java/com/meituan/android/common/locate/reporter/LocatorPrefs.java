package com.meituan.android.common.locate.reporter;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Switches and values of the locate SDK that the server or the host sets.
 */
public class LocatorPrefs {
    public static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("locate_sdk_prefs", Context.MODE_PRIVATE);
    }
}
