package com.meituan.android.common.locate.remote;

import com.sankuai.meituan.retrofit2.Retrofit;
import com.sankuai.meituan.retrofit2.raw.RawCall;

/**
 * Where the locate SDK reaches its location server: the host (a setting) and the call factory
 * the app hands in.
 */
public class RemoteConfig {
    private static volatile String host = "https://locate-service.example/";
    private static volatile RawCall.Factory callFactory;
    private static Retrofit retrofit;

    public static void setHost(String baseUrl) {
        synchronized (RemoteConfig.class) {
            host = baseUrl;
            retrofit = null;
        }
    }

    public static void setCallFactory(RawCall.Factory factory) {
        synchronized (RemoteConfig.class) {
            callFactory = factory;
            retrofit = null;
        }
    }

    public static synchronized Retrofit getRetrofit() {
        if (retrofit == null && callFactory != null) {
            retrofit = new Retrofit.Builder().baseUrl(host).callFactory(callFactory).build();
        }
        return retrofit;
    }
}
