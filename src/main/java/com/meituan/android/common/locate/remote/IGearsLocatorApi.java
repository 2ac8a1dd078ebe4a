/*
 * Declares the location server's one locate call in two forms that differ only by headers: gzipped
 * with encryptv 1, or plain with gzipped 0. Both post the body to the same path and pass the
 * caller's id as the query parameter ci.
 */
package com.meituan.android.common.locate.remote;

import com.sankuai.meituan.retrofit2.Call;
import com.sankuai.meituan.retrofit2.RequestBody;
import com.sankuai.meituan.retrofit2.ResponseBody;
import com.sankuai.meituan.retrofit2.http.Body;
import com.sankuai.meituan.retrofit2.http.Headers;
import com.sankuai.meituan.retrofit2.http.POST;
import com.sankuai.meituan.retrofit2.http.Query;

/**
 * The location server's locate request, as gzipped-and-encoded or plain JSON.
 */
public interface IGearsLocatorApi {

    @Headers({"gzipped: 1", "encryptv: 1"})
    @POST("locate/v2/sdk/loc")
    Call<ResponseBody> sendWithGzipped(@Query("ci") String uuid, @Body RequestBody body);

    @Headers({"gzipped: 0"})
    @POST("locate/v2/sdk/loc")
    Call<ResponseBody> sendWithPlain(@Query("ci") String uuid, @Body RequestBody body);
}
