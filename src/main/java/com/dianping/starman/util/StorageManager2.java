/*
 * Reports the device's network state through one process-wide instance that keeps the Context of
 * its first getInstance call and ignores later contexts. getNetworkType gives NONE when there is
 * no ConnectivityManager, no active network or no connection, WIFI for a Wi-Fi network, and MOBILE
 * for any other connected type.
 */
package com.dianping.starman.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class StorageManager2 {
    public enum NetworkType {
        NONE, WIFI, MOBILE
    }

    private static StorageManager2 instance;
    private final Context context;

    private StorageManager2(Context context) {
        this.context = context;
    }

    public static synchronized StorageManager2 getInstance(Context context) {
        if (instance == null) {
            instance = new StorageManager2(context);
        }
        return instance;
    }

    public NetworkType getNetworkType() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return NetworkType.NONE;
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? NetworkType.WIFI : NetworkType.MOBILE;
    }
}
