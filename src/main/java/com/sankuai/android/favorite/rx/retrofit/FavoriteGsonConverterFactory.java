/*
 * Supplies Retrofit with response converters backed by one Gson instance that has a custom
 * FavoriteList deserializer registered. For each requested response type, it looks up that Gson's
 * adapter and hands the Gson, the adapter and the type to FavoriteResponseConverter, which does
 * the actual parsing.
 */
package com.sankuai.android.favorite.rx.retrofit;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.sankuai.android.favorite.rx.model.FavoriteList;
import com.sankuai.meituan.retrofit2.Converter;
import com.sankuai.meituan.retrofit2.ResponseBody;
import com.sankuai.meituan.retrofit2.Retrofit;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

public class FavoriteGsonConverterFactory extends Converter.Factory {
    /**
     * Create an instance using the custom {@link Gson} instance for conversion.
     */
    public static Converter.Factory create() {
        return new FavoriteGsonConverterFactory(createGson());
    }

    private final Gson gson;

    private FavoriteGsonConverterFactory(Gson gson) {
        // Fails at construction, so a missing Gson surfaces here and not on the first response.
        if (gson == null) throw new NullPointerException("gson == null");
        this.gson = gson;
    }

    /**
     * 需要使用自定义的gson对象
     */
    private static Gson createGson() {
        final GsonBuilder gsonBuilder = new GsonBuilder();
        // Any FavoriteList, top-level or nested inside another model, is parsed by this
        // deserializer and not by plain reflection.
        gsonBuilder.registerTypeAdapter(FavoriteList.class, FavoriteList.deserializer());
        return gsonBuilder.create();
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations,
            Retrofit retrofit) {
        // The adapter is resolved once per converter, using the full generic type.
        TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
        return new FavoriteResponseConverter<>(gson, adapter, type);
    }

}
