package com.meituan.android.httpdns;

import java.util.Collections;
import java.util.List;

/**
 * The outcome of one HttpDNS query: status {@link #RESOLVED} or {@link #FAILED}, the host
 * and its records.
 */
public class DnsResult {
    public static final int RESOLVED = 0;
    public static final int FAILED = 1;

    private final int status;
    private final String host;
    private final List<DnsRecord> records;

    DnsResult(int status, String host, List<DnsRecord> records) {
        this.status = status;
        this.host = host;
        this.records = records == null ? Collections.<DnsRecord>emptyList() : records;
    }

    public int getStatus() {
        return status;
    }

    /** The host that was asked for. */
    public CharSequence getHost() {
        return host;
    }

    public List<DnsRecord> getRecords() {
        return records;
    }
}
