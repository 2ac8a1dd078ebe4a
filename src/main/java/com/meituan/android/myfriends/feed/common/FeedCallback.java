package com.meituan.android.myfriends.feed.common;

/**
 * Callback handed to a feed item.
 */
public interface FeedCallback {
}
