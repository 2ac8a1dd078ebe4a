package com.meituan.android.common.locate.util;

import android.net.wifi.ScanResult;

public class ScanResultHelper {

    /**
     * The key a scanned access point is known by: its SSID and BSSID.
     */
    public static String getKey(ScanResult result) {
        return result.SSID + "|" + result.BSSID;
    }
}
