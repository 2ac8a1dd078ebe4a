/*
 * A full-screen loading layout that spins its anim_icon child while it is shown and stops the spin
 * when it is hidden, with an optional tips line below. Visibility callbacks, whether for the
 * layout itself or for an ancestor, start or stop the animation. setTips fills the tips text or
 * collapses it.
 */
package com.dianping.picassobox.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dianping.picassobox.R;
import com.dianping.util.LogUtils;

public class LoadingFullScreenItem extends LinearLayout {

    public LoadingFullScreenItem(Context context) {
        this(context, null);
    }

    public LoadingFullScreenItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        LogUtils.log("LoadingFullScreenItem", "onVisibilityChanged changedView=" + changedView + " visibility=" + visibility);

        if (visibility == View.VISIBLE) {
            // The callback also fires when an ancestor becomes visible; if this layout is itself
            // hidden, nothing would appear, so no animation is started.
            if (this != changedView && getVisibility() != View.VISIBLE) {
                LogUtils.log("LoadingFullScreenItem", "onVisibilityChanged not visible itself");
                return;
            }
            // Posting defers the work to the view's message queue, so the icon is looked up and
            // animated after the current visibility change completes. The old animation is cleared
            // first so a restart doesn't stack two spins.
            post(new Runnable() {
                @Override
                public void run() {
                    LogUtils.log("LoadingFullScreenItem", "onVisibilityChanged start anim");
                    final ImageView iconAnim = (ImageView) findViewById(R.id.anim_icon);
                    iconAnim.clearAnimation();
                    iconAnim.setImageResource(R.drawable.picassobox_loading);
                    Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.picassobox_loading_rorate_anim);
                    iconAnim.setAnimation(anim);
                    anim.setInterpolator(new LinearInterpolator());
                    iconAnim.startAnimation(anim);
                }
            });
            return;
        }

        // Any non-visible value, INVISIBLE or GONE, ends here; the null check covers a layout that
        // has no anim_icon child yet.
        LogUtils.log("LoadingFullScreenItem", "onVisibilityChanged stop anim");
        View icon = findViewById(R.id.anim_icon);
        if (icon != null) {
            icon.clearAnimation();
        }

    }

    public void setTips(CharSequence tips) {
        // Null or empty tips hide the tips view with GONE, so it takes no space in the layout.
        if (!TextUtils.isEmpty(tips)) {
            TextView tipsTextView = (TextView) findViewById(R.id.tips);
            tipsTextView.setText(tips);
            findViewById(R.id.tips).setVisibility(VISIBLE);
        } else {
            findViewById(R.id.tips).setVisibility(GONE);
        }
    }

}
