/*
 * Turns any click on the view it is attached to into a call to FeedItemView.onConsumeClick,
 * without looking at which view was clicked.
 */
package com.meituan.android.myfriends.feed.widget;

import android.view.View;

final class FeedItemClickListener implements View.OnClickListener {
  private final FeedItemView itemView;

  private FeedItemClickListener(FeedItemView itemView) {
    this.itemView = itemView;
  }

  public static View.OnClickListener create(FeedItemView itemView) {
    return new FeedItemClickListener(itemView);
  }

  @Override public void onClick(View v) {
    itemView.onConsumeClick();
  }
}
