/*
 * Relays every frame of a settle ValueAnimator to FeedDragView.onSettleFrame with the start and
 * end coordinates captured at creation, leaving all per-frame work to the view.
 */
package com.meituan.android.myfriends.feed.widget;

import android.animation.ValueAnimator;

final class FeedDragSettleListener implements ValueAnimator.AnimatorUpdateListener {
    private final FeedDragView dragView;
    private final float startX;
    private final float startY;
    private final float endX;
    private final float endY;

    private FeedDragSettleListener(FeedDragView dragView, float startX, float startY, float endX,
                           float endY) {
        this.dragView = dragView;
        this.startX = startX;
        this.startY = startY;
        this.endX = endX;
        this.endY = endY;
    }

    /**
     * Instances come only from this factory, because the constructor is private; the four
     * coordinates stay final for the whole animation.
     */
    public static ValueAnimator.AnimatorUpdateListener create(FeedDragView dragView,
                                                              float startX, float startY, float endX,
                                                              float endY) {
        return new FeedDragSettleListener(dragView, startX, startY, endX, endY);
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        dragView.onSettleFrame(startX, startY, endX, endY, animation);
    }
}
