/*
 * Single-method callback that hands a FavoriteResult to its implementer through onResult.
 */
package com.sankuai.android.favorite.rx.config;

public interface FavoriteCallback {
    void onResult(FavoriteResult result);
}
