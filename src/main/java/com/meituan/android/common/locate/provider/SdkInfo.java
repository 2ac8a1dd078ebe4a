/*
 * Holds the app id, channel and SDK version strings taken from AppInfoHolder. init builds the
 * shared instance, and getInstance returns null until init has run.
 */
package com.meituan.android.common.locate.provider;

import android.content.Context;

public class SdkInfo {

    private static SdkInfo instance;

    public static SdkInfo getInstance() {
        return instance;
    }

    public String getChannel() {
        return channel;
    }

    private String appId;
    private String channel;
    private String version;
    private String baseVersion;

    public static void init(Context context){
        instance = new SdkInfo(context);
    }

    public SdkInfo(Context context) {
        // On a null context or a missing holder, every field stays null.
        if (context == null) {
            return;
        }
        AppInfoHolder appInfoHolder = AppInfoHolder.getInstance(context);
        if (appInfoHolder == null) {
            return;
        }
        appId = appInfoHolder.appId;
        channel = appInfoHolder.channel;
        version = "0.2.6_8.15.14";
        try {
            // Drops the last dotted part, e.g. "0.2.6_8.15.14" gives "0.2.6_8.15"; with no dot,
            // lastIndexOf returns -1, substring throws and the full version is used.
            baseVersion = version.substring(0, version.lastIndexOf("."));
        } catch (Throwable e) {
            baseVersion = version;
        }
    }

    public String getAppId() {
        return appId;
    }
    public String getBaseVersion() {
        return baseVersion;
    }
    public String getVersion() {
        return version;
    }
}
