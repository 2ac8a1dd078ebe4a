/*
 * Retrofit declaration of a GET to sdk/manage, with each query map entry sent as a query
 * parameter.
 */
package com.meituan.android.sdkmanager;

import com.sankuai.meituan.retrofit2.Call;
import com.sankuai.meituan.retrofit2.http.GET;
import com.sankuai.meituan.retrofit2.http.QueryMap;

import java.util.Map;

interface SDKInfoService {

    @GET("sdk/manage")
    Call<SdkManageResult> getSDKManageResult(@QueryMap Map<String, Object> query);
}
