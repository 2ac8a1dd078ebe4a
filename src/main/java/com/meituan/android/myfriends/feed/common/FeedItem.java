/*
 * Contract for a feed entry that exposes an id, display texts and an enabled flag, and accepts a
 * FeedCallback.
 */
package com.meituan.android.myfriends.feed.common;

public interface FeedItem {
    String getId();

    boolean isEnabled();

    String getTitle();

    String getSubtitle();

    void setCallback(FeedCallback callback);
}
