/*
 * Stores the lazy OkHttpClient holders that OkHttpClientFactory.initClients registers and hands
 * out the built clients. Every getter dereferences its field directly, so calling one before its
 * setter throws NullPointerException.
 */
package com.meituan.android.singleton;

import com.squareup.okhttp.OkHttpClient;

public class OkHttpClientHolder {

    private static LazySingleton<OkHttpClient> okDefaultClient;
    private static LazySingleton<OkHttpClient> baseClient;
    private static LazySingleton<OkHttpClient> interceptedClient;
    private static LazySingleton<OkHttpClient> primaryClient;
    private static LazySingleton<OkHttpClient> statisticsClient;

    public static void setOkDefaultClient(LazySingleton<OkHttpClient> client) {
        okDefaultClient = client;
    }

    public static void setBaseClient(LazySingleton<OkHttpClient> client) {
        baseClient = client;
    }

    public static void setInterceptedClient(LazySingleton<OkHttpClient> client) {
        interceptedClient = client;
    }

    public static void setPrimaryClient(LazySingleton<OkHttpClient> client) {
        primaryClient = client;
    }

    public static void setStatisticsClient(LazySingleton<OkHttpClient> client) {
        statisticsClient = client;
    }

    static OkHttpClient getBaseClient() {
        return baseClient.get();
    }

    static OkHttpClient getInterceptedClient() {
        return interceptedClient.get();
    }

    public static OkHttpClient getPrimaryClient() {
        return primaryClient.get();
    }

    /**
     * A null key gives the primary client, "okdefault" gives okDefaultClient and "statistics"
     * gives statisticsClient. Any other key, including names for the base or intercepted clients,
     * throws IllegalArgumentException.
     */
    public static OkHttpClient getClientByKey(String key) {
        OkHttpClient client = null;
        if (key == null) {
            client = getPrimaryClient();
        } else {
            if (key.equals("okdefault")) {
                client = okDefaultClient.get();
            } else if (key.equals("statistics")) {
                client = statisticsClient.get();
            } else {
                throw new IllegalArgumentException("key:" + key + "not supported");
            }
        }
        return client;
    }
}
