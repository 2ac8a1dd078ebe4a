package com.meituan.android.myfriends.feed.model;

import android.text.TextUtils;

/**
 * The shop a feed entry is about. abnormalMessage is set when the shop can't be opened.
 */
public class FeedPoiModel {
    public String shopName;
    public String photoUrl;
    public String distance;
    public String averagePrice;
    public String poi;
    public String jumpUrl;
    public String abnormalMessage;

    /**
     * A shop without a name is not shown.
     */
    public boolean isValid() {
        return !TextUtils.isEmpty(shopName);
    }
}
