/*
 * Article favorite data: list rows show title, and FavoriteRouter opens iurl.
 */
package com.sankuai.android.favorite.rx.model;

import com.sankuai.model.NoProguard;

@NoProguard
public class FavoriteArticle {
    public long id;

    public String title;

    public String imgurl;

    public String iurl;
}
