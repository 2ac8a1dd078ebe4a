/*
 * Lets a feed element report whether it can currently be expanded.
 */
package com.meituan.android.myfriends.feed.common;

public interface FeedExpandable {
   boolean isExpandable();
}
