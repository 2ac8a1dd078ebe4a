package com.meituan.android.httpdns;

/**
 * The resolver's remote settings, asked on every lookup.
 */
public class DnsSettings {
    private static final DnsSettings INSTANCE = new DnsSettings();
    private volatile a config;

    /**
     * a(): IPv4 addresses first; b(): extra query tries after a failed one (below 1: none);
     * c(): ask the service for IPv4 (else IPv6) records.
     */
    public interface a {
        boolean a();

        int b();

        boolean c();
    }

    public static DnsSettings a() {
        return INSTANCE;
    }

    public void a(a config) {
        this.config = config;
    }

    boolean preferIpv4() {
        return config == null || config.a();
    }

    int retryTimes() {
        return config == null ? 0 : Math.max(0, config.b());
    }

    boolean ipv4Type() {
        return config == null || config.c();
    }
}
