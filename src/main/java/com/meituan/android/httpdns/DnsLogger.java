package com.meituan.android.httpdns;

/**
 * Takes the resolver's debug log lines.
 */
public interface DnsLogger {
    void log(String log);
}
