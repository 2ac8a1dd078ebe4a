/*
 * Retrofit service declarations for the bridge-access check, JSON posts, the offline-bundle query,
 * service-config fetches and raw loads; every call takes a full URL through @Url instead of a
 * relative path.
 */
package com.dianping.titans.service;

import com.sankuai.meituan.retrofit2.Call;
import com.sankuai.meituan.retrofit2.ResponseBody;
import com.sankuai.meituan.retrofit2.http.Body;
import com.sankuai.meituan.retrofit2.http.GET;
import com.sankuai.meituan.retrofit2.http.POST;
import com.sankuai.meituan.retrofit2.http.QueryMap;
import com.sankuai.meituan.retrofit2.http.Url;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public interface Api {
    /**
     * encoded = true marks the query values as already encoded, so Retrofit appends them
     * unchanged.
     */
    @GET
    Call<BridgeAccessResult> bridgeAccess(@Url String url,
            @QueryMap(encoded = true) Map<String, String> params);

    @POST
    Call<ResponseBody> postJSON(@Url String url, @Body JSONObject json);

    @POST
    Call<NetResult.OfflineBundleResult> getOfflineBundles(@Url String url, @Body JSONObject json);

    @GET
    Call<List<ServiceConfig>> getServiceConfig(@Url String url);

    @GET
    Call<ResponseBody> load(@Url String url);
}
