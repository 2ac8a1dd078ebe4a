package com.meituan.android.httpdns;

import java.util.ArrayList;
import java.util.List;

/**
 * Which hosts are resolved through HttpDNS: those on the white list (exact, case-insensitive).
 */
public class HostFilter {
    private final List<String> whiteList;

    public HostFilter(List<String> whiteList) {
        this.whiteList = whiteList == null ? new ArrayList<String>() : new ArrayList<>(whiteList);
    }

    public synchronized boolean accept(String host) {
        if (host == null) {
            return false;
        }
        for (String entry : whiteList) {
            if (entry.equalsIgnoreCase(host)) {
                return true;
            }
        }
        return false;
    }
}
