/*
 * Plain holder for a feed tag's display fields and link, marked Keep so the shrinker leaves it
 * alone.
 */
package com.meituan.android.myfriends.feed.model;

import android.support.annotation.Keep;

@Keep
public class FeedExtraTag {

    public String icon;
    public String title;
    public String color;
    public String url;
    public String feedId;
}
