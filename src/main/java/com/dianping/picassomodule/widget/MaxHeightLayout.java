/*
 * A FrameLayout that caps its measured height at a fixed positive limit by rewriting the height
 * spec before the normal FrameLayout measuring runs.
 */
package com.dianping.picassomodule.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.FrameLayout;

@SuppressLint("ViewConstructor")
public class MaxHeightLayout extends FrameLayout {
    private int mMaxHeight;

    public MaxHeightLayout(@NonNull Context context, int maxHeight) {
        super(context);
        mMaxHeight = maxHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxHeightMeasureSpec = heightMeasureSpec;
        // A limit of 0 or less turns the cap off. Example: with a limit of 300 and an incoming
        // spec of EXACTLY 500, the height spec becomes AT_MOST 300.
        if (mMaxHeight > 0 && View.MeasureSpec.getSize(heightMeasureSpec) > mMaxHeight) {
            maxHeightMeasureSpec = View.MeasureSpec.makeMeasureSpec(mMaxHeight, View.MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, maxHeightMeasureSpec);
    }
}
