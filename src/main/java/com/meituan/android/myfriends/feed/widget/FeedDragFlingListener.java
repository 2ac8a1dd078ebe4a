/*
 * Relays every frame of a fling ValueAnimator to FeedDragView.onFlingFrame, passing the start and
 * end coordinates fixed when the listener was made.
 */
package com.meituan.android.myfriends.feed.widget;

import android.animation.ValueAnimator;

final class FeedDragFlingListener implements ValueAnimator.AnimatorUpdateListener {
  private final FeedDragView dragView;
  private final float startX;
  private final float startY;
  private final float endX;
  private final float endY;

  private FeedDragFlingListener(FeedDragView dragView, float startX, float startY, float endX,
      float endY) {
    this.dragView = dragView;
    this.startX = startX;
    this.startY = startY;
    this.endX = endX;
    this.endY = endY;
  }

  /**
   * The only way to build one, since the constructor is private; the four coordinates go into
   * final fields and stay the same for every frame.
   */
  public static ValueAnimator.AnimatorUpdateListener create(FeedDragView dragView,
      float startX, float startY, float endX, float endY) {
    return new FeedDragFlingListener(dragView, startX, startY, endX, endY);
  }

  @Override public void onAnimationUpdate(ValueAnimator animation) {
    dragView.onFlingFrame(startX, startY, endX, endY, animation);
  }
}
