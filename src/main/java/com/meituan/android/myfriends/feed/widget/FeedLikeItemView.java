package com.meituan.android.myfriends.feed.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import com.meituan.android.myfriends.R;

/**
 * The like icon of the comment bar: filled when liked, with a short pop when a like is added.
 */
public class FeedLikeItemView extends ImageView {

    public FeedLikeItemView(Context context) {
        super(context);
        setDrawable(false);
    }

    public FeedLikeItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDrawable(false);
    }

    public void setDrawable(boolean liked) {
        setImageResource(liked ? R.drawable.myfriends_feed_like_on : R.drawable.myfriends_feed_like_off);
    }

    /**
     * wasLiked is the state before the tap; only a new like pops.
     */
    public void animateLike(boolean wasLiked) {
        if (!wasLiked) {
            ScaleAnimation pop = new ScaleAnimation(1f, 1.4f, 1f, 1.4f,
                    ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
            pop.setDuration(150);
            pop.setRepeatCount(1);
            pop.setRepeatMode(ScaleAnimation.REVERSE);
            startAnimation(pop);
        }
    }
}
