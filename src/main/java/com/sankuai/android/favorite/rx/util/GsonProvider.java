/*
 * Exposes one shared Gson, taken from GsonManager's singleton when this interface initializes.
 */
package com.sankuai.android.favorite.rx.util;

import com.google.gson.Gson;

public interface GsonProvider {

	Gson GSON = GsonManager.getInstance().getGson();
}
