/*
 * Helpers for the module config code: a check that a string parses as a JSON object, and the
 * installed app's versionCode.
 */
package com.dianping.eunomia;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class ModuleUtils {
    private static final String TAG = ModuleUtils.class.getSimpleName();

    /**
     * Null or empty input gives false. Only JSON objects count, so an array such as "[1]" also
     * gives false.
     */
    public static boolean isValidJson(String json) {
        boolean result = false;
        if (!TextUtils.isEmpty(json)) {
            try {
                new JSONObject(json);
                result = true;
            } catch (JSONException e) {
                Log.d(TAG, "bad json: " + json);
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Returns 0 if the package lookup throws.
     */
    public static int getAppVersionCode(Context context) {
        int versionCode = 0;
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionCode = info.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionCode;
    }
}
