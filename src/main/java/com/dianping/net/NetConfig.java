package com.dianping.net;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.meituan.android.singleton.ContextHolder;

/**
 * What the API client says about the app in its request headers: package and version.
 */
public class NetConfig {
    private static volatile NetConfig instance;

    public final String packageName;
    public final String versionName;

    private NetConfig(String packageName, String versionName) {
        this.packageName = packageName;
        this.versionName = versionName;
    }

    /** The app's own config, read from its package on first use. */
    public static NetConfig getInstance() {
        if (instance == null) {
            synchronized (NetConfig.class) {
                if (instance == null) {
                    Context context = ContextHolder.getContext();
                    String version = "";
                    try {
                        PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                        version = info.versionName == null ? "" : info.versionName;
                    } catch (Exception ignored) {
                    }
                    instance = new NetConfig(context.getPackageName(), version);
                }
            }
        }
        return instance;
    }
}
