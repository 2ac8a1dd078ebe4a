package com.meituan.android.httpdns;

/**
 * Takes the resolver's debug log lines.
 */
public interface j {
    void a(String log);
}
