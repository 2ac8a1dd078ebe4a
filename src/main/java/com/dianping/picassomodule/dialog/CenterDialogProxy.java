/*
 * Shows the fragment in a wrap-content background centered in the root, using the center layout.
 * It skips the base window resize and passes -1 as the height limit, so the background gets no
 * cap. It finishes on outside touches when that option is on, and on finish it plays the exit
 * animation for the intent's direction.
 */
package com.dianping.picassomodule.dialog;

import android.app.Activity;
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

public class CenterDialogProxy extends BaseActivityDialogProxy implements IActivityDialogProxy {

    CenterDialogProxy(@NonNull FragmentActivity activity, @NonNull IFragmentCreator creator) {
        super(activity, creator);
    }

    /**
     * Left empty, so the window is not resized to the screen size minus the status bar.
     */
    @Override
    protected void setActivityWindow(Activity activity) {
    }

    @Override
    protected void setContentView(FragmentActivity activity) {
        activity.setContentView(R.layout.pm_dialog_activity_center_bg);
    }

    @Override
    protected void addBackgroundView(ViewGroup root, View bg, Intent intent, Rect marginInfo) {
        final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        root.addView(bg, params);
    }

    @Override
    protected View createBackgroundView(Intent intent) {
        return defaultBackgroundView(intent, -1);
    }

    @Override
    public void onTouchEvent(MotionEvent event) {
        if (finishOnTouchEvent(event)) {
            mActivity.finish();
        }
    }

    @Override
    public void onFinish() {
        // An enter resource of 0 means no animation for the screen shown next; only the exit
        // follows the direction.
        mActivity.overridePendingTransition(0, PMDialogUtils.getOutAnimRes(mDirection));
    }
}
