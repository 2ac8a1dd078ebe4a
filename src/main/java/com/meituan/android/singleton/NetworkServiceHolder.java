/*
 * Holds the lazy network service; getNetworkService returns null until setNetworkService is
 * called, and builds the service on the first access after that.
 */
package com.meituan.android.singleton;

import com.dianping.nvnetwork.NVNetworkService;

public class NetworkServiceHolder {

    private static LazySingleton<NVNetworkService> networkService;

    public static void setNetworkService(LazySingleton<NVNetworkService> ns) {
        networkService = ns;
    }

    public static NVNetworkService getNetworkService() {
        return networkService == null ? null : networkService.get();
    }

}
