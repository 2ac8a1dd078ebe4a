/*
 * Maps the active connection to a coarse type name: wifi, a mobile generation judged from the
 * radio subtype, or unknown.
 */
package com.meituan.android.mtnb.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

class NetworkUtil {

    /**
     * "wifi", "2g", "3g", "4g", or "unknown" when there is no connection or no context.
     */
    static String getNetworkTypeName(Context context) {
        if (context == null) {
            return "unknown";
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service is treated the same as having no active network.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "unknown";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "wifi";
        }
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return "2g";
            case TelephonyManager.NETWORK_TYPE_LTE:
                return "4g";
            // Any other subtype on a mobile connection, UMTS or HSPA or an unreported 0 alike,
            // reports 3g; a connected network that is neither mobile nor Wi-Fi, such as ethernet,
            // reports unknown.
            default:
                return info.getType() == ConnectivityManager.TYPE_MOBILE ? "3g" : "unknown";
        }
    }
}
