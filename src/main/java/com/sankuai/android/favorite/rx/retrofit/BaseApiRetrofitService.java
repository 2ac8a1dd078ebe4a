/*
 * Retrofit declaration of the three favorite endpoints: fetch the merged list, add, and delete,
 * each keyed by the user id in the path. List responses are typed as FavoriteList, so the client's
 * converter unwraps their data envelope.
 */
package com.sankuai.android.favorite.rx.retrofit;

import com.sankuai.android.favorite.rx.model.BaseResult;
import com.sankuai.android.favorite.rx.model.FavoriteList;
import com.sankuai.meituan.retrofit2.Call;
import com.sankuai.meituan.retrofit2.http.Field;
import com.sankuai.meituan.retrofit2.http.FormUrlEncoded;
import com.sankuai.meituan.retrofit2.http.GET;
import com.sankuai.meituan.retrofit2.http.POST;
import com.sankuai.meituan.retrofit2.http.Path;
import com.sankuai.meituan.retrofit2.http.Query;
import com.sankuai.meituan.retrofit2.http.QueryMap;

import java.util.Map;

public interface BaseApiRetrofitService {

    @GET("group/v1/user/{userid}/mergeCollections")
    Call<FavoriteList> getFavoriteList(@Path("userid") long userId, @QueryMap Map<String, String> options);

    /**
     * userid goes into the path, token and ci into the query string, and type and ids into the
     * form-encoded body.
     */
    @FormUrlEncoded
    @POST("group/v1/user/{userid}/addCollections")
    Call<BaseResult> addFavorite(
            @Path("userid") long userId,
            @Query(value = "token") String token,
            @Query(value = "ci") long ci,
            @Field(value = "type") String type,
            @Field(value = "ids") String ids);

    /**
     * deleteIds carries the comma-joined string that the client's joinIds builds.
     */
    @FormUrlEncoded
    @POST("group/v1/user/{userid}/delCollections")
    Call<BaseResult> deleteFavorite(
            @Path("userid") long userId,
            @Query(value = "token") String token,
            @Field(value = "deleteIds") String delteteIds);
}
