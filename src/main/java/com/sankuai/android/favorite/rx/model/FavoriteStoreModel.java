/*
 * Pairs an id with a type string, both set by the only constructor.
 */
package com.sankuai.android.favorite.rx.model;

import com.sankuai.model.NoProguard;

@NoProguard
public class FavoriteStoreModel {

    public long id;

    public String type;

    public FavoriteStoreModel(long id, String type) {
        this.id = id;
        this.type = type;
    }
}
