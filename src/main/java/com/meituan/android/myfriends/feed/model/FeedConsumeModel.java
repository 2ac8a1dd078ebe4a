package com.meituan.android.myfriends.feed.model;

/**
 * The consumption line of a feed entry; without a jump url it is shown as plain text.
 */
public class FeedConsumeModel {
    public String text;
    public String jumpUrl;
}
