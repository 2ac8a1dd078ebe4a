/*
 * Lazily creates one shared Gson per process whose single custom adapter is FavoriteDeserializer
 * for Favorite. The builder is set up in the constructor and becomes a Gson on the first getGson
 * call.
 */
package com.sankuai.android.favorite.rx.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sankuai.android.favorite.rx.FavoriteDeserializer;
import com.sankuai.android.favorite.rx.model.Favorite;

/**
 * 管理共用Gson对象
 */
public class GsonManager {

	private final GsonBuilder gsonBuilder;
	private Gson gson;
	private static GsonManager instance;

	private GsonManager() {
		gsonBuilder = new GsonBuilder();
		gsonBuilder.registerTypeAdapter(Favorite.class, new FavoriteDeserializer());
	}

	public static synchronized GsonManager getInstance() {
		if (instance == null) {
			instance = new GsonManager();
		}
		return instance;
	}

	public Gson getGson() {
		if (gson == null) {
			gson = gsonBuilder.create();
		}
		return gson;
	}
}
