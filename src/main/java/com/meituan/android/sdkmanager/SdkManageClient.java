/*
 * Builds one process-wide Retrofit client for the SDK config service and hands out calls to it.
 * getInstance creates the client on first use under the class lock. The constructor reads host at
 * that moment, so host must be set before the first getInstance; changes made afterwards never
 * reach the built client.
 */
package com.meituan.android.sdkmanager;

import com.sankuai.meituan.retrofit2.Call;
import com.sankuai.meituan.retrofit2.Retrofit;
import com.sankuai.meituan.retrofit2.callfactory.okhttp.OkHttpCallFactory;
import com.sankuai.meituan.retrofit2.converter.gson.GsonConverterFactory;
import com.squareup.okhttp.OkHttpClient;

import java.util.Map;
import java.util.concurrent.TimeUnit;

class SdkManageClient {
    /** The SDK config server (a test points it at a local stand-in before the first request). */
    static String host = "http://sdk-config.example";
    private static SdkManageClient instance;
    private Retrofit retrofit;

    static synchronized SdkManageClient getInstance() {
        if (instance == null) {
            instance = new SdkManageClient();
        }
        return instance;
    }

    private SdkManageClient() {
        OkHttpClient okHttpClient = new OkHttpClient();
        // Redirects from HTTPS are not followed, and connect and read each wait up to 60 seconds.
        okHttpClient.setFollowSslRedirects(false);
        okHttpClient.setConnectTimeout(60L, TimeUnit.SECONDS);
        okHttpClient.setReadTimeout(60L, TimeUnit.SECONDS);
        this.retrofit = new Retrofit.Builder().baseUrl(host).callFactory(OkHttpCallFactory.create(okHttpClient)).addConverterFactory(GsonConverterFactory.create()).build();
    }

    /**
     * Creates a new service proxy per call and returns an unexecuted Call; the caller decides
     * whether to run it synchronously or enqueue it.
     */
    public Call<SdkManageResult> requestSdkManage(Map<String, Object> map) {
        return this.retrofit.create(SDKInfoService.class).getSDKManageResult(map);
    }
}
