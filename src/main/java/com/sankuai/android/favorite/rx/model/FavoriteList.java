/*
 * Holds one page of favorites with a total, a block name and a display flag, and supplies the Gson
 * deserializer that unwraps the response envelope. The outer Gson receives the whole response,
 * keeps its data object and binds that object through a second Gson that can read each Favorite.
 * An error object is first checked for a locked user, and then the read fails.
 */
package com.sankuai.android.favorite.rx.model;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.sankuai.android.favorite.rx.FavoriteDeserializer;
import com.sankuai.model.NoProguard;
import com.sankuai.model.userlocked.UserLockedAdapter;
import com.sankuai.model.userlocked.UserLockedErrorException;

import java.lang.reflect.Type;
import java.util.List;

@NoProguard
public class FavoriteList {
    public List<Favorite> list;
    public int total;
    public String blockName;
    public boolean display;

    public static JsonDeserializer<FavoriteList> deserializer() {
        return new FavoriteListDeserializer();
    }

    private static class FavoriteListDeserializer implements JsonDeserializer<FavoriteList> {

        private static Gson gson;

        {
            if (gson == null) {
                gson = new GsonBuilder().setLenient().registerTypeAdapter(Favorite.class, new FavoriteDeserializer()).create();
            }
        }

        @Override
        public FavoriteList deserialize(final JsonElement json, final Type typeOfT, final JsonDeserializationContext context) throws JsonParseException {

            // getAsJsonObject throws if the response root is not a JSON object, so arrays and
            // primitives never reach the key checks.
            final JsonObject jsonObject = json.getAsJsonObject();
            if (jsonObject.has("data")) {
                final JsonElement jsonElement = jsonObject.get("data");
                if (jsonElement instanceof JsonObject) {
                    // The inner Gson has no adapter for FavoriteList, so the data object is bound
                    // field by field rather than re-entering this deserializer.
                    return gson.fromJson(jsonElement, FavoriteList.class);
                }
                // A data key holding null, an array or a primitive yields a null list instead of
                // an error.
                return null;
            } else if (jsonObject.has("error")) {
                UserLockedAdapter adapter = new UserLockedAdapter(UserLockedAdapter.ApiType.GENERAL);
                try {
                    adapter.check(jsonObject.get("error"));
                } catch (UserLockedErrorException e) {
                    // A locked-user error is wrapped so it travels out through Gson's exception
                    // type.
                    throw new JsonParseException(e);
                }
            }

            throw new JsonParseException("Fail to get data");
        }
    }
}
