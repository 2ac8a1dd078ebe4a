/*
 * Reads the Wi-Fi MAC address through WifiManager. A missing service, missing connection info or
 * any exception gives an empty string.
 */
package com.meituan.android.common.unionid.oneid.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

public class NetworkUtils {

    /** The Wi-Fi MAC address, or "" when it can't be read. */
    public static String mac(Context context) {
        try {
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
            String mac = info == null ? null : info.getMacAddress();
            return mac == null ? "" : mac;
        } catch (Exception e) {
            return "";
        }
    }
}
