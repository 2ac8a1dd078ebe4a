package com.dianping.picassomodule.dialog;

import android.view.MotionEvent;

/**
 * What the dialog-style activity hands on to its proxy: its touch events (a touch outside may
 * finish it) and its finish (the exit animation).
 */
public interface IActivityDialogProxy {
    void onTouchEvent(MotionEvent event);

    void onFinish();
}
