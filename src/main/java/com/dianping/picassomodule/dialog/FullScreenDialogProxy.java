/*
 * Default proxy: it fills the root with a plain FrameLayout and leaves the window size unchanged,
 * so the corner, height and margin options are not used here. Its onTouchEvent and onFinish do
 * nothing, so no exit animation is applied.
 */
package com.dianping.picassomodule.dialog;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.dianping.picassomodule.R;

// 默认的全屏样式
class FullScreenDialogProxy extends BaseActivityDialogProxy implements IActivityDialogProxy {

    FullScreenDialogProxy(@NonNull FragmentActivity activity, @NonNull IFragmentCreator creator) {
        super(activity, creator);
    }

    @Override
    protected void setActivityWindow(Activity activity) {
    }

    @Override
    protected void setContentView(FragmentActivity activity) {
        activity.setContentView(R.layout.pm_dialog_activity_custom_bg);
    }

    @Override
    protected View createBackgroundView(Intent intent) {
        return new FrameLayout(mActivity);
    }

    @Override
    public void onTouchEvent(MotionEvent event) {
    }

    @Override
    public void onFinish() {
    }
}
