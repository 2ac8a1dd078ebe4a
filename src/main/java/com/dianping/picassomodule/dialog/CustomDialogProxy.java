/*
 * Shows the fragment in a background limited by max_height and min_height and placed by the
 * margins. Gravity depends on which of the top and bottom margins are set, and positive margins
 * become padding on the root. Outside touches finish the activity when enabled, and finishing
 * plays the exit animation for the direction.
 */
package com.dianping.picassomodule.dialog;

import android.content.Intent;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dianping.picassomodule.R;

class CustomDialogProxy extends BaseActivityDialogProxy implements IActivityDialogProxy {

    CustomDialogProxy(@NonNull FragmentActivity activity, @NonNull IFragmentCreator creator) {
        super(activity, creator);
    }

    @Override
    protected void setContentView(FragmentActivity activity) {
        activity.setContentView(R.layout.pm_dialog_activity_custom_bg);
    }

    @Override
    protected View createBackgroundView(Intent intent) {
        // mMaxHeight and mMinHeight are already set here because the base constructor reads them
        // before calling createBackgroundView; each is -1 when absent.
        View container = defaultBackgroundView(intent, mMaxHeight);
        container.setMinimumHeight(mMinHeight);
        return container;
    }

    @Override
    protected void addBackgroundView(ViewGroup root, View bg, Intent intent, Rect marginInfo) {
        final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // If neither top nor bottom is set, the background is centered. If both are set, direction
        // 0 gives BOTTOM, direction 1 gives TOP, and other directions keep the default gravity. If
        // only one is set, the background sticks to that side, e.g. space_top=20 alone gives TOP
        // with 20 px of top padding.
        if (marginInfo.bottom < 0 && marginInfo.top < 0) {
            params.gravity = Gravity.CENTER;
        } else if (marginInfo.bottom >= 0 && marginInfo.top >= 0) {
            // 按动画方向决定贴靠位置
            switch (mDirection) {
                case 0:
                    params.gravity = Gravity.BOTTOM;
                    break;
                case 1:
                    params.gravity = Gravity.TOP;
                    break;
                default:
                    break;
            }
        } else {
            if (marginInfo.top >= 0) {
                params.gravity = Gravity.TOP;
            } else {
                params.gravity = Gravity.BOTTOM;
            }
        }
        root.addView(bg, params);
        // Only positive margins become padding, so both -1 and 0 give none.
        root.setPadding(marginInfo.left > 0 ? marginInfo.left : 0
                , marginInfo.top > 0 ? marginInfo.top : 0
                , marginInfo.right > 0 ? marginInfo.right : 0
                , marginInfo.bottom > 0 ? marginInfo.bottom : 0);
    }
    @Override
    public void onTouchEvent(MotionEvent event) {
        if (finishOnTouchEvent(event)) {
            mActivity.finish();
        }
    }

    @Override
    public void onFinish() {
        mActivity.overridePendingTransition(0, PMDialogUtils.getOutAnimRes(mDirection));
    }
}
