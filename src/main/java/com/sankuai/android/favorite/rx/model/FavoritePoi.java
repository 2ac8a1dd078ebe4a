/*
 * Place favorite data: list rows show name, and FavoriteRouter opens iurl.
 */
package com.sankuai.android.favorite.rx.model;

import com.sankuai.model.NoProguard;

@NoProguard
public class FavoritePoi {
    public long id;

    public String name;

    public String imgurl;

    public String iurl;

    public String optionalattrs;
}
