/*
 * Gathers device and process facts for reporting. Every method catches failures and returns an
 * empty string or 0 instead of throwing, and a null context gives an empty device id.
 */
package com.sankuai.xm.base.util;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import org.json.JSONObject;

import java.io.FileInputStream;

public class EnvUtils {
    public static String getDeviceId(Context context) {
        if (context == null) {
            return "";
        }
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /**
     * Writes model, manufacturer, OS release, SDK level, channel, version code and device id into
     * one JSON object. prettyFormat indents by two spaces, and any JSON error gives an empty
     * string.
     */
    public static String getDeviceInfo(Context context, short channel, boolean prettyFormat) {
        try {
            JSONObject json = new JSONObject();
            json.put("model", Build.MODEL);
            json.put("manufacturer", Build.MANUFACTURER);
            json.put("os", "Android " + Build.VERSION.RELEASE);
            json.put("sdk_int", Build.VERSION.SDK_INT);
            json.put("channel", channel);
            json.put("app_version", getVersionCode(context));
            json.put("device_id", getDeviceId(context));
            return prettyFormat ? json.toString(2) : json.toString();
        } catch (Exception e) {
            return "";
        }
    }

    public static String getSdkInfo() {
        // Example: on API level 30 this returns "android-30-1".
        return "android-" + Build.VERSION.SDK_INT + "-" + BuildInfo.SDK_TYPE;
    }

    public static String getProcessName() {
        // API 28 and later expose Application.getProcessName. Older versions read
        // /proc/self/cmdline, where the name ends at the first zero byte.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return Application.getProcessName();
        }
        FileInputStream in = null;
        try {
            in = new FileInputStream("/proc/self/cmdline");
            byte[] buf = new byte[256];
            int n = in.read(buf);
            int end = 0;
            // Only the first 256 bytes are read. If read returns -1, end stays 0 and the result is
            // an empty string.
            while (end < n && buf[end] != 0) {
                end++;
            }
            return new String(buf, 0, end, "UTF-8");
        } catch (Exception e) {
            return "";
        } finally {
            IoUtil.closeQuietly(in);
        }
    }

    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            // 0 when the package lookup fails, including for a null context.
            return 0;
        }
    }
}
