/*
 * Builds one JSON log record per message, pairing the message with facts about the device and the
 * app. The static fields are filled once by init and shared by every instance. Each instance
 * stamps its own creation time. Records built before init carry only the time, the content and the
 * default flags. toJson merges the shared fields and the per-instance fields into one flat JSON
 * string.
 */
package com.meituan.android.common.locate.log.model;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.meituan.android.common.locate.provider.ProcessInfo;
import com.meituan.android.common.locate.util.LocationUtils;
import com.meituan.android.common.locate.util.LogUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceLogInfo {
    private static String phoneModel;
    private static String systemVersion;
    private static String userId;
    private static String uuid;
    private static String imei;
    private static String sdkVersion;
    private static String loggerVersion;
    private static boolean isDebug;
    /**
     * Stays true until init reads the real process role, so records made before init report the
     * main process.
     */
    private static boolean isMainProc = true;
    private static String packageInfo;

    /**
     * Captured when the object is built, not when toJson runs, with a 24-hour clock and second
     * precision.
     */
    private String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA)
            .format(new Date());
    private String content;

    public DeviceLogInfo(String content) {
        this.content = content;
    }

    /**
     * Reads the device model, OS release, debug flag, IMEI, package version and process role into
     * the shared fields, so call it before building records. A failed IMEI read is swallowed, for
     * example one refused for lack of the phone permission, and imei keeps its previous value,
     * which is null if it was never read.
     */
    @SuppressLint("MissingPermission")
    public static void init(Context context) {
        phoneModel = Build.MODEL;
        systemVersion = Build.VERSION.RELEASE;
        isDebug = LocationUtils.isBuildConfigDebug(context);
        loggerVersion = "1.6";
        TelephonyManager telephonyManager;
        try {
            telephonyManager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            imei = telephonyManager.getDeviceId();
        } catch (Throwable t) {
        }
        packageInfo = getPackageVersion(context);
        isMainProc = ProcessInfo.getInstance(context).isMainProcess();
    }

    /**
     * putOpt skips null values, so a field that was never set is left out of the JSON instead of
     * being written as null; a failed IMEI read is one example. The two booleans are always
     * present. Returns null only if building the JSON throws.
     */
    public String toJson() {
        JSONObject jsonObject = new JSONObject();
        String jsonString = null;
        try {
            jsonObject.putOpt("time", time);
            jsonObject.putOpt("phone_model", phoneModel);
            jsonObject.putOpt("system_version", systemVersion);
            jsonObject.putOpt("UserID", userId);
            jsonObject.putOpt("UUID", uuid);
            jsonObject.putOpt("IMEI", imei);
            jsonObject.putOpt("sdk_version", sdkVersion);
            jsonObject.putOpt("logger_version", loggerVersion);
            jsonObject.putOpt("content", content);
            jsonObject.putOpt("isDebug", isDebug);
            jsonObject.putOpt("packageInfo", packageInfo);
            jsonObject.putOpt("isMainProc", isMainProc);

            jsonString = jsonObject.toString();
        } catch (JSONException e) {
            LogUtils.log(getClass(), e);
        }
        return jsonString;
    }

    /**
     * Returns "packageName:versionName", or null after logging if the package lookup fails.
     */
    private static String getPackageVersion(Context context) {
        String packageName = context.getApplicationContext().getPackageName();
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo;
        String packageVersion = null;
        try {
            packageInfo = packageManager.getPackageInfo(
                    context.getPackageName(), 0);
            packageVersion = packageName + ":" + packageInfo.versionName;
        } catch (Throwable ignored) {
            LogUtils.log(DeviceLogInfo.class, ignored);
        }
        return packageVersion;
    }

}
