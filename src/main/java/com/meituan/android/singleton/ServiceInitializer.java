/*
 * Registers the HTTP clients, then the network service builder, then runs ServiceInitHelper;
 * isMain reaches only the network service.
 */
package com.meituan.android.singleton;

public class ServiceInitializer {

    public static void initAll(boolean isMain) {
        OkHttpClientFactory.initClients();
        NetworkServiceInitializer.initNetworkService(isMain);
        ServiceInitHelper.init();
     }

}
