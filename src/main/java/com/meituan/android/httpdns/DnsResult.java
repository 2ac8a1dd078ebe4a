package com.meituan.android.httpdns;

import java.util.Collections;
import java.util.List;

/**
 * The outcome of one HttpDNS query: status {@link #a} (resolved) or {@link #b} (failed), the host
 * and its records.
 */
public class DnsResult {
    public static final int a = 0;
    public static final int b = 1;

    private final int status;
    private final String host;
    private final List<DnsRecord> records;

    DnsResult(int status, String host, List<DnsRecord> records) {
        this.status = status;
        this.host = host;
        this.records = records == null ? Collections.<DnsRecord>emptyList() : records;
    }

    public int a() {
        return status;
    }

    /** The host that was asked for. */
    public CharSequence b() {
        return host;
    }

    public List<DnsRecord> c() {
        return records;
    }
}
