package com.meituan.android.httpdns;

/**
 * Hears the outcome of each HttpDNS query (on the resolving thread).
 */
public interface DnsResultListener {
    void onResult(DnsResult result);
}
