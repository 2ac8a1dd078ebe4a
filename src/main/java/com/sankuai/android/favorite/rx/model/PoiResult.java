/*
 * Holds a status flag and a poiId in private fields with no accessors.
 */
package com.sankuai.android.favorite.rx.model;

import com.sankuai.model.NoProguard;

@NoProguard
public class PoiResult {
    private boolean status;
    private long poiId;
}
