/*
 * Turns a Retrofit response body into T. It reads the whole body as a JSON tree, lets
 * UserLockedAdapter check any top-level "error" member, then maps the same tree with the given
 * TypeAdapter.
 */
package com.sankuai.android.favorite.rx.retrofit;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.TypeAdapter;
import com.sankuai.meituan.retrofit2.Converter;
import com.sankuai.meituan.retrofit2.ResponseBody;
import com.sankuai.model.userlocked.UserLockedAdapter;

import java.io.IOException;
import java.lang.reflect.Type;

/**
 * Reads a response body with the type's adapter; a user-locked "error" is thrown as
 * UserLockedErrorException first.
 */
public class FavoriteResponseConverter<T> implements Converter<ResponseBody, T> {
    private final Gson gson;
    private final TypeAdapter<?> adapter;
    private final Type type;

    public FavoriteResponseConverter(Gson gson, TypeAdapter<?> adapter, Type type) {
        this.gson = gson;
        this.adapter = adapter;
        this.type = type;
    }

    @Override
    @SuppressWarnings("unchecked")
    public T convert(ResponseBody value) throws IOException {
        try {
            JsonElement root = new JsonParser().parse(value.string());
            if (root.isJsonObject() && root.getAsJsonObject().has("error")) {
                // The check runs before mapping, so a locked-user error is raised instead of a
                // mapped result.
                new UserLockedAdapter(UserLockedAdapter.ApiType.GENERAL).check(root.getAsJsonObject().get("error"));
            }
            return (T) adapter.fromJsonTree(root);
        } catch (RuntimeException e) {
            throw new IOException("Fail to parse " + type, e);
        } finally {
            // The body is closed on every path, including failures.
            value.close();
        }
    }
}
