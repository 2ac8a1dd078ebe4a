/*
 * Holds the state for one feed item callback: the item's view through a weak reference, so this
 * object alone never keeps the view alive, plus a tag string and the feed model it was built with.
 */
package com.meituan.android.myfriends.feed.widget.inner;

import android.view.View;

import com.meituan.android.myfriends.feed.model.FeedMgeModel;
import com.meituan.android.myfriends.feed.widget.FeedItemView;

import java.lang.ref.WeakReference;

public final class FeedItemRef implements FeedItemView.FeedItemCallback {
    private FeedMgeModel feedModel;
    private String tag;
    private WeakReference<View> viewRef;

    public FeedItemRef(View v, String tag, FeedMgeModel feedModel) {
        this.viewRef = new WeakReference<>(v);
        this.tag = tag;
        this.feedModel = feedModel;
    }
}
