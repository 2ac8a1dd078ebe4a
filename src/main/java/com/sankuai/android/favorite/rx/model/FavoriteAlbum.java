/*
 * Plain record for an album favorite, with id, uniqueType, author, title, imgurl, stid, subtitle
 * and iurl.
 */
package com.sankuai.android.favorite.rx.model;

import com.sankuai.model.NoProguard;

@NoProguard
public class FavoriteAlbum {
    public long id;

    public int uniqueType;

    public String author;
    /**
     * 专辑名称
     */
    public String title;

    public String imgurl;

    public String stid;

    public String subtitle;

    public String iurl;
}
