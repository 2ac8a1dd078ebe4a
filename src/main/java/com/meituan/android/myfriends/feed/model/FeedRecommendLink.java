/*
 * Plain holder of a recommended link's name, URL, icon and subtitle.
 */
package com.meituan.android.myfriends.feed.model;

public class FeedRecommendLink {
    public String name;
    public String url;
    public String icon;
    public String subtitle;
}
