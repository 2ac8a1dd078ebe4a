package com.sankuai.meituan;

/**
 * Switches fixed when the app is built. This is the release build of version 4.3.1 (22): debug
 * helpers (URL forwarding and rewriting, custom location, HTTP logging, HttpDNS logging) are off.
 */
public final class BuildFlags {
    public static final boolean DEBUG = false;
    public static final boolean httpDnsDebug = false;
    public static final boolean ENABLE_STAT_INTERCEPTOR = false;
    public static final boolean ENABLE_CERT_PINNING = false;
    public static final String versionName = "4.3.1";
    public static final int versionCode = 22;

    private BuildFlags() {
    }
}
