/*
 * Reads the active network from ConnectivityManager and turns it into the SDK's integer codes.
 * Each public method goes through activeInfo, which gives null for a null context or a missing
 * service. A null result counts as none (-1) or disconnected (0). The methods without a context
 * argument take one from LifecycleManager.
 */
package com.sankuai.xm.base.util.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.sankuai.xm.base.lifecycle.LifecycleManager;

/**
 * Network state read from ConnectivityManager. Types: -1 none, 1 wifi, 2 mobile, 0 other;
 * states: 0 disconnected, 1 connecting, 2 connected.
 */
public class NetworkMonitor {
    private static NetworkInfo activeInfo(Context context) {
        if (context == null) {
            return null;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeInfo(context);
        return info != null && info.isConnected();
    }

    public static int getNetworkType(Context context) {
        NetworkInfo info = activeInfo(context);
        // A network that exists but is not connected yet still counts as none (-1), not as its
        // type.
        if (info == null || !info.isConnected()) {
            return -1;
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return 1;
            case ConnectivityManager.TYPE_MOBILE:
                return 2;
            default:
                return 0;
        }
    }

    public static int getNetworkType() {
        return getNetworkType(LifecycleManager.getInstance().getContext());
    }

    public static int getNetworkState() {
        NetworkInfo info = activeInfo(LifecycleManager.getInstance().getContext());
        if (info == null) {
            return 0;
        }
        if (info.isConnected()) {
            return 2;
        }
        // Example: a network still coming up has isConnected false and isConnectedOrConnecting
        // true, which gives 1.
        return info.isConnectedOrConnecting() ? 1 : 0;
    }
}
