/*
 * Loads one page of favorites of one type through FavoriteRetrofitClient. The query carries the
 * token, the type name, the offset, an optional limit and the position. setPage fixes the offset
 * and limit for the next load, and load stores the server's total for getTotal. Paging goes only
 * through load: the Apache HTTP and parsing hooks of Request return null or false.
 */
package com.sankuai.android.favorite.rx.request;

import android.content.Context;
import android.location.Location;
import android.net.Uri;

import com.google.gson.JsonElement;
import com.sankuai.android.favorite.rx.adapter.FavoriteTypeNames;
import com.sankuai.android.favorite.rx.config.ConfigProvider;
import com.sankuai.android.favorite.rx.model.Favorite;
import com.sankuai.android.favorite.rx.model.FavoriteList;
import com.sankuai.android.favorite.rx.retrofit.FavoriteRetrofitClient;
import com.sankuai.model.Request;
import com.sankuai.model.pager.PageIterator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;

/**
 * One page of the signed-in user's favorites of one type, from the favorites API
 * (group/v1/user/{userid}/mergeCollections); the user's location goes along for distances.
 */
public class FavoriteListRequest implements Request<List<Favorite>>, PageIterator.PageRequest {

    public static final String DATA_TYPE = "favorite_list";

    private final Context context;
    private final Location location;
    private final int type;
    private int offset;
    /**
     * -1 means unset: load sends no limit parameter until setPage gives a positive value.
     */
    private int limit = -1;
    /**
     * Stays 0 until a load succeeds.
     */
    private int total;
    private List<Favorite> result;

    public FavoriteListRequest(Context context, Location location, int type) {
        this.context = context;
        this.location = location;
        this.type = type;
    }

    @Override
    public void setPage(int offset, int limit) {
        this.offset = offset;
        this.limit = limit;
    }

    @Override
    public int getTotal() {
        return total;
    }

    @Override
    public List<Favorite> load(Origin origin) throws IOException {
        Map<String, String> options = new HashMap<String, String>();
        // Needs ConfigProvider.favoriteConfig, which is set when a FavoriteController is built,
        // before any load.
        options.put("token", ConfigProvider.favoriteConfig.getToken());
        // Index to API name, for example type 1 gives "poi".
        options.put("type", FavoriteTypeNames.INSTANCE.getType(type));
        options.put("offset", String.valueOf(offset));
        if (limit > 0) {
            options.put("limit", String.valueOf(limit));
        }
        if (location != null) {
            // Sent as "lat,lng", for example "39.9,116.4".
            options.put("mypos", location.getLatitude() + "," + location.getLongitude());
        }
        com.sankuai.meituan.retrofit2.Response<FavoriteList> response = FavoriteRetrofitClient.getInstance(context)
                .getFavoriteList(ConfigProvider.favoriteConfig.getUserId(), options).execute();
        FavoriteList list = response.body();
        // A non-2xx status or an empty body becomes an IOException, such as "favorite list: 500
        // Internal Server Error".
        if (!response.isSuccessful() || list == null) {
            throw new IOException("favorite list: " + response.code() + " " + response.message());
        }
        total = list.total;
        // A missing list becomes an empty one, so callers can always iterate the result.
        return list.list != null ? list.list : new ArrayList<Favorite>();
    }

    @Override
    public List<Favorite> parseElement(JsonElement element) {
        return null;
    }

    @Override
    public void deliverResult(List<Favorite> result) {
        // Only stores the list in result; nothing else is notified.
        setResult(result);
    }

    @Override
    public HttpUriRequest createHttpRequest() {
        return null;
    }

    @Override
    public Uri getUri() {
        return null;
    }

    @Override
    public boolean isCacheable() {
        return false;
    }

    @Override
    public void setResult(List<Favorite> result) {
        this.result = result;
    }

    @Override
    public List<Favorite> handleResponse(HttpResponse response) {
        return null;
    }
}
