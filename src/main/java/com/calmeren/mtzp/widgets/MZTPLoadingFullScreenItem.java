/*
 * A loading layout that plays an animation on its anim_icon image while it is shown, stops it when
 * hidden, and shows or hides a tips text. Visibility callbacks drive the animation: becoming
 * visible queues a fresh start, and any other visibility clears the icon's animation. Both the
 * animation code and setTips look up their children by id on each call.
 */
package com.calmeren.mtzp.widgets;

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

import com.dianping.util.LogUtils;
import com.calmeren.mtzp.R;

public class MZTPLoadingFullScreenItem extends LinearLayout {

    public MZTPLoadingFullScreenItem(Context context) {
        // Passes null attributes so both constructors share one path.
        this(context, null);
    }

    public MZTPLoadingFullScreenItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        LogUtils.debug("LoadingFullScreenItem", "onVisibilityChanged changedView=" + changedView + " visibility=" + visibility);
        if (visibility == View.VISIBLE) {
            // This callback also fires for ancestors, so the animation starts only when this view
            // itself is visible, not when a parent is shown while this view stays hidden.
            if (this == changedView || getVisibility() == View.VISIBLE) {
                // Posting runs the start later on the UI thread's queue, after this callback
                // returns.
                post(new Runnable() {
                    @Override
                    public void run() {
                        LogUtils.debug("LoadingFullScreenItem", "onVisibilityChanged start anim");
                        // Needs an anim_icon child; unlike the hide branch, there is no null check
                        // here.
                        ImageView iv = ((ImageView) findViewById(R.id.anim_icon));// 获取ImageView对象
                        // Clearing first makes repeated shows restart one animation instead of
                        // keeping an old one.
                        iv.clearAnimation();// 清除动画
                        // 装载第一张图片
                        iv.setImageResource(R.drawable.mtzp_widget_loading_view);
                        // 加载动画
                        Animation operatingAnim = AnimationUtils.loadAnimation(getContext(), R.anim.mztp_loading_fullscreen_anim);
                        iv.setAnimation(operatingAnim);
                        // 匀速线
                        operatingAnim.setInterpolator(new LinearInterpolator());
                        iv.startAnimation(operatingAnim);
                    }
                });
            } else {
                LogUtils.debug("LoadingFullScreenItem", "onVisibilityChanged not visible itself");
            }
        } else {
            LogUtils.debug("LoadingFullScreenItem", "onVisibilityChanged stop anim");
            View icon = findViewById(R.id.anim_icon);
            // This branch works even when no icon is present.
            if (icon != null) {
                icon.clearAnimation();// 清除动画
            }
        }
    }


    public void setTips(CharSequence tips) {
        // A null or empty tips value sets the tips view to GONE, so it takes no space; otherwise
        // the text is set and the view is shown.
        if (!TextUtils.isEmpty(tips)) {
            ((TextView) findViewById(R.id.tips)).setText(tips);
            findViewById(R.id.tips).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.tips).setVisibility(View.GONE);
        }
    }
}
