package com.meituan.android.myfriends.feed.model;

/**
 * What a click on a feed entry reports (FeedMgeUtils.reportFeedClick): type picks the report
 * shape, clickType the element that was tapped.
 */
public class FeedMgeModel {
    public int type;
    public int clickType;
    public String id;
    public int referType;
    public String typeName;
    public String reviewId;
    public int index;
    public String searchText;
    public String pageInfoKey;
    public String userId;
    public int feedType;
    public int platform;
    public String poiId;
    public int bizType;
}
