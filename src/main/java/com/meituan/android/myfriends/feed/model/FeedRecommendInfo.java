/*
 * Plain holder of a recommended item's name and link, marked Keep.
 */
package com.meituan.android.myfriends.feed.model;

import android.support.annotation.Keep;

@Keep
public class FeedRecommendInfo {
    public String infoName;
    public String infoUrl;

}
