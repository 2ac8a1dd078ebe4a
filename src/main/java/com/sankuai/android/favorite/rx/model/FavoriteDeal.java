/*
 * Plain record for a deal inside a favorite. It is held in public fields that Gson's default
 * reflection binds by matching each JSON key to a field name, unless a custom adapter takes over.
 */
package com.sankuai.android.favorite.rx.model;

import com.sankuai.model.NoProguard;

@NoProguard
public class FavoriteDeal {
    public String campaigntag;

    public String cate;

    public String channel;

    public double price;

    public String distance;

    public long end;

    public long id;

    public String optionalattrs;

    public int status;

    public String stid;

    public String title;

    public int uniqueType;

    public int nobooking;

    public String iurl;

    public String imgurl;

    public String mlls;

    public int value;

    public String showType;

    public String brandname;

    public int dtype;
}
