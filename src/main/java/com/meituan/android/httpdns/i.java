package com.meituan.android.httpdns;

/**
 * Hears the outcome of each HttpDNS query (on the resolving thread).
 */
public interface i {
    void a(DnsResult result);
}
