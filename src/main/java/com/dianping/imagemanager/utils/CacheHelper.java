/*
 * Maps the active connection to a code for stats reports. No connected network, no connectivity
 * service, or a thrown lookup gives 0. Wi-Fi gives 1, and any other connected type gives 2.
 */
package com.dianping.imagemanager.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network state for the reports: 0 none or unknown, 1 Wi-Fi, 2 mobile.
 */
public class CacheHelper {
    private final Context context;

    public CacheHelper(Context context) {
        this.context = context;
    }

    public int getNetworkType() {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            if (info == null || !info.isConnected()) {
                return 0;
            }
            return info.getType() == ConnectivityManager.TYPE_WIFI ? 1 : 2;
        } catch (RuntimeException e) {
            // A runtime failure here, such as a SecurityException from a missing network-state
            // permission, is reported as no network instead of being thrown.
            return 0;
        }
    }
}
