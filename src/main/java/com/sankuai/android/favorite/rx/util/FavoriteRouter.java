/*
 * Builds an ACTION_VIEW intent for a favorite, using the page link of the model that matches its
 * type.
 */
package com.sankuai.android.favorite.rx.util;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.sankuai.android.favorite.rx.model.Favorite;

/** Opens a favorite: the page link (iurl) of its deal, poi, article or album. */
public class FavoriteRouter {

    private FavoriteRouter() {
    }

    public static Intent buildIntent(Favorite favorite) {
        String url = null;
        // The type must match and the model must be present, so a "deal" favorite with a null
        // dealmodel gets no link.
        if ("deal".equals(favorite.type) && favorite.dealmodel != null) {
            url = favorite.dealmodel.iurl;
        } else if ("poi".equals(favorite.type) && favorite.poimodel != null) {
            url = favorite.poimodel.iurl;
        } else if ("article".equals(favorite.type) && favorite.articlemodel != null) {
            url = favorite.articlemodel.iurl;
        } else if ("album".equals(favorite.type) && favorite.albummodel != null) {
            url = favorite.albummodel.iurl;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // With no link the intent carries no data. An album with an empty iurl gives a bare
        // ACTION_VIEW.
        if (!TextUtils.isEmpty(url)) {
            intent.setData(Uri.parse(url));
        }
        return intent;
    }
}
