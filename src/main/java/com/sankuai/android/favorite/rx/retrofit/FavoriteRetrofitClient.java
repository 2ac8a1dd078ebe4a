/*
 * Process-wide entry point for the favorite endpoints. One Retrofit instance combines the shared
 * raw call factory, the RxJava call adapter and the favorite Gson converter. Each public method
 * builds the service proxy and returns a Call that has not been executed yet.
 */
package com.sankuai.android.favorite.rx.retrofit;

import android.content.Context;

import com.sankuai.android.favorite.rx.model.BaseResult;
import com.sankuai.android.favorite.rx.model.FavoriteList;
import com.sankuai.meituan.retrofit2.Call;
import com.sankuai.meituan.retrofit2.Retrofit;
import com.sankuai.meituan.retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;

import java.util.Map;

public class FavoriteRetrofitClient {

    private final static String BASE_URL = "https://api.example/";

    /**
     * volatile lets the double-checked creation in getInstance publish a fully built client to
     * other threads.
     */
    private static volatile FavoriteRetrofitClient instance;

    private Retrofit retrofit;

    private FavoriteRetrofitClient(Context context) {
        retrofit = new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .callFactory(CallFactoryProvider.getCallFactory(context))
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(FavoriteGsonConverterFactory.create())
                .build();
    }

    /**
     * Only the first context passed is used to build the client; later contexts are ignored once
     * the instance exists.
     */
    public static FavoriteRetrofitClient getInstance(Context context) {
        if (instance == null) {
            synchronized (FavoriteRetrofitClient.class) {
                if (instance == null) {
                    instance = new FavoriteRetrofitClient(context);
                }
            }
        }

        return instance;
    }

    public Call<FavoriteList> getFavoriteList(long userId, Map<String, String> options) {
        return retrofit.create(BaseApiRetrofitService.class).getFavoriteList(userId, options);
    }

    /**
     * ids are joined into one comma-separated form field before the request is built.
     */
    public Call<BaseResult> deleteFavorites(long userId, String token, String[] ids) {
        return retrofit.create(BaseApiRetrofitService.class).deleteFavorite(userId, token, joinIds(ids));
    }

    public Call<BaseResult> addFavorites(long userId, String token, long ci, String type, String ids) {
        return retrofit.create(BaseApiRetrofitService.class).addFavorite(userId, token, ci, type, ids);
    }

    /**
     * Appends a comma after every id, then cuts the last character, so {"3","7"} becomes "3,7,"
     * and then "3,7".
     */
    private String joinIds(String[] ids) {
        final StringBuilder sb = new StringBuilder();
        for (String str : ids) {
            sb.append(str).append(",");
        }
        return sb.substring(0, sb.length() - 1);//去掉最后一个','
    }
}
