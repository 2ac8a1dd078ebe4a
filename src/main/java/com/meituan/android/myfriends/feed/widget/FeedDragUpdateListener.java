/*
 * Hands each frame of a hide ValueAnimator to FeedDragView.onHideFrame, passing the animator
 * itself since no coordinates are stored here.
 */
package com.meituan.android.myfriends.feed.widget;

import android.animation.ValueAnimator;

final class FeedDragUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    private final FeedDragView dragView;

    private FeedDragUpdateListener(FeedDragView dragView) {
        this.dragView = dragView;
    }

    public static ValueAnimator.AnimatorUpdateListener create(FeedDragView dragView) {
        return new FeedDragUpdateListener(dragView);
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        dragView.onHideFrame(animation);
    }
}
