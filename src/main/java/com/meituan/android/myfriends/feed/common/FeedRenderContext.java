/*
 * Empty interface; an instance is passed to each FeedItemBinder hook.
 */
package com.meituan.android.myfriends.feed.common;

public interface FeedRenderContext {
}
