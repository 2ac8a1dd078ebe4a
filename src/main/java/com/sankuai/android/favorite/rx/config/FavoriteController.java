package com.sankuai.android.favorite.rx.config;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.meituan.passport.UserCenter;
import com.sankuai.android.favorite.rx.model.BaseResult;
import com.sankuai.android.favorite.rx.model.FavoriteStoreModel;
import com.sankuai.android.favorite.rx.request.BaseFavoriteRequest;
import com.sankuai.android.favorite.rx.retrofit.FavoriteRetrofitClient;
import com.sankuai.android.favorite.rx.util.FileUtils;
import com.sankuai.android.favorite.rx.util.GsonProvider;
import com.sankuai.android.spawn.locate.LocationCache;
import com.sankuai.android.spawn.utils.SpawnUtils;
import com.sankuai.meituan.retrofit2.Call;
import com.sankuai.meituan.retrofit2.Response;
import com.sankuai.model.AccountProvider;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Adds, removes and checks the signed-in user's favorites through the favorites API. The ids the
 * user added or removed here are kept in a local file, so isFavorite answers without a call.
 * Building it hands the favorites screens their config (FavoriteConfig, ConfigProvider).
 */
public class FavoriteController {

    private final Context context;
    private final AccountProvider accountProvider;
    private final File storeFile;
    private final List<FavoriteStoreModel> store = new ArrayList<FavoriteStoreModel>();

    /**
     * @param userCenter the passport user center; the user's id and token are read through accountProvider
     * @param lookup     the app's singleton lookup, unused here
     */
    public FavoriteController(Context context, UserCenter userCenter, TimeSource timeSource, AccountProvider accountProvider,
            LocationCache locator, Object lookup) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.accountProvider = accountProvider;
        this.storeFile = new File(this.context.getFilesDir(), "favorite_store");
        FavoriteConfig.controller = this;
        FavoriteConfig.timeSource = timeSource;
        FavoriteConfig.utils = new SpawnUtils();
        ConfigProvider.favoriteConfig = this;
        ConfigProvider.locationProvider = locator;
        List<FavoriteStoreModel> saved = GsonProvider.GSON.fromJson(FileUtils.readFirstLine(storeFile),
                new TypeToken<List<FavoriteStoreModel>>() {
                }.getType());
        if (saved != null) {
            store.addAll(saved);
        }
    }

    public long getUserId() {
        return accountProvider.getUserId();
    }

    public String getToken() {
        return accountProvider.getToken();
    }

    /** Favorites id of type feedId for the user; the callback gets the result on the main thread. */
    public void addFavorite(Activity activity, final FavoriteCallback callback, final long id, final String feedId) {
        new CallbackTask(activity, callback) {
            @Override
            protected Object loadData() throws Exception {
                // No city is handed to the controller, so ci goes as -1.
                FavoriteResult result = toResult(FavoriteRetrofitClient.getInstance(context)
                        .addFavorites(getUserId(), getToken(), -1, feedId, String.valueOf(id)));
                if (result.success) {
                    remember(feedId, new long[]{id}, true);
                }
                return result;
            }
        }.execute();
    }

    public void removeFavorites(Activity activity, final FavoriteCallback callback, final String feedId, final long[] ids) {
        new CallbackTask(activity, callback) {
            @Override
            protected Object loadData() throws Exception {
                return deleteFavorites(feedId, ids);
            }
        }.execute();
    }

    /**
     * Whether id of type feedId was favorited here; with requireLogin a signed-out user has none.
     */
    public boolean isFavorite(long id, String feedId, boolean requireLogin) {
        if (requireLogin && getUserId() <= 0) {
            return false;
        }
        synchronized (store) {
            for (FavoriteStoreModel model : store) {
                if (model.id == id && TextUtils.equals(model.type, feedId)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Deletes favorites of one type by id ("id_type"), waiting for the answer. */
    public FavoriteResult deleteFavorites(String type, long[] ids) throws IOException {
        String[] keys = new String[ids.length];
        for (int i = 0; i < ids.length; i++) {
            keys[i] = ids[i] + "_" + type;
        }
        FavoriteResult result = deleteFavorites(keys);
        if (result.success) {
            remember(type, ids, false);
        }
        return result;
    }

    /** Deletes favorites by their "id_code" keys, waiting for the answer. */
    public FavoriteResult deleteFavorites(String[] ids) throws IOException {
        return toResult(FavoriteRetrofitClient.getInstance(context).deleteFavorites(getUserId(), getToken(), ids));
    }

    private static FavoriteResult toResult(Call<BaseResult> call) throws IOException {
        Response<BaseResult> response = call.execute();
        BaseResult body = response.body();
        if (!response.isSuccessful() || body == null) {
            return new FavoriteResult(false, response.message());
        }
        return new FavoriteResult(body.isSuccess(), body.error != null ? body.error.message : null);
    }

    private void remember(String type, long[] ids, boolean add) {
        synchronized (store) {
            for (long id : ids) {
                for (int i = store.size() - 1; i >= 0; i--) {
                    if (store.get(i).id == id && TextUtils.equals(store.get(i).type, type)) {
                        store.remove(i);
                    }
                }
                if (add) {
                    store.add(new FavoriteStoreModel(id, type));
                }
            }
            try {
                FileUtils.replaceFile(storeFile, GsonProvider.GSON.toJson(store));
            } catch (Exception e) {
                // The list stays right in memory; the file catches up with the next change.
            }
        }
    }

    /** Hands the task's FavoriteResult, or a failed one for an exception, to the callback. */
    private abstract static class CallbackTask extends BaseFavoriteRequest {
        private final FavoriteCallback callback;

        CallbackTask(Activity activity, FavoriteCallback callback) {
            super(activity);
            this.callback = callback;
        }

        @Override
        public void onSuccess(Object data) {
            if (callback != null) {
                callback.onResult((FavoriteResult) data);
            }
        }

        @Override
        public void onException(Exception e) {
            if (callback != null) {
                callback.onResult(new FavoriteResult(false, e.getMessage()));
            }
        }
    }
}
