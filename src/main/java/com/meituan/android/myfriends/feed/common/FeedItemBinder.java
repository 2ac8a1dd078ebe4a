/*
 * Base class with four hooks, each given a string map and a FeedRenderContext. Every hook is empty
 * by default, so a subclass overrides only the stages it needs and the rest do nothing.
 */
package com.meituan.android.myfriends.feed.common;

import java.util.HashMap;

public abstract class FeedItemBinder {
    public void onPrepare(HashMap<String, String> mge, FeedRenderContext context) {

    }

    public void onAttach(HashMap<String, String> mge, FeedRenderContext context) {

    }

    public void onRefresh(HashMap<String, String> mge, FeedRenderContext context) {

    }

    public void onRelease(HashMap<String, String> mge, FeedRenderContext context) {

    }
}
