package com.sankuai.meituan.common.net.okhttp;

import android.os.Build;

import com.dianping.net.NetConfig;

final class EnvUtils {
    private EnvUtils() {
    }

    /**
     * The API client's user agent, e.g. "MApi 1.1 (com.calmeren.mtzp 4.3.1; Android 15)".
     */
    static String mapiUserAgent(NetConfig config) {
        return "MApi 1.1 (" + config.packageName + " " + config.versionName + "; Android " + Build.VERSION.RELEASE + ")";
    }
}
