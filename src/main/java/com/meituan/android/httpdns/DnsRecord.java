package com.meituan.android.httpdns;

/**
 * One address of a host as the HttpDNS service gave it, valid for ttl seconds from fetchTime.
 */
public class DnsRecord {
    public final String host;
    public final String ip;
    public final long ttl;
    public final long fetchTime;

    public DnsRecord(String host, String ip, long ttl, long fetchTime) {
        this.host = host;
        this.ip = ip;
        this.ttl = ttl;
        this.fetchTime = fetchTime;
    }

    boolean isExpired(long now) {
        return now - fetchTime >= ttl * 1000;
    }
}
