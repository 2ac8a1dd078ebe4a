/*
 * Record for one favorite: an id, a type string, and one nested model field per kind.
 */
package com.sankuai.android.favorite.rx.model;

import com.sankuai.model.NoProguard;

@NoProguard
public class Favorite {
    public long id;
    public FavoritePoi poimodel;

    public FavoriteDeal dealmodel;

    public FavoriteAlbum albummodel;

    public FavoriteArticle articlemodel;

    public String type;
}
