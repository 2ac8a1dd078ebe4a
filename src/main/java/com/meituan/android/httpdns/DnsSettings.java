package com.meituan.android.httpdns;

/**
 * The resolver's remote settings, asked on every lookup.
 */
public class DnsSettings {
    private static final DnsSettings INSTANCE = new DnsSettings();
    private volatile Config config;

    /**
     * preferIpv4(): IPv4 addresses first; retryTimes(): extra query tries after a failed one (below 1:
     * none); ipv4Type(): ask the service for IPv4 (else IPv6) records.
     */
    public interface Config {
        boolean preferIpv4();

        int retryTimes();

        boolean ipv4Type();
    }

    public static DnsSettings getInstance() {
        return INSTANCE;
    }

    public void setConfig(Config config) {
        this.config = config;
    }

    boolean preferIpv4() {
        return config == null || config.preferIpv4();
    }

    int retryTimes() {
        return config == null ? 0 : Math.max(0, config.retryTimes());
    }

    boolean ipv4Type() {
        return config == null || config.ipv4Type();
    }
}
