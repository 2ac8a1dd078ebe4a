/*
 * A LinearLayout that holds a checked flag and exposes it as android:state_checked in its drawable
 * state, so selector backgrounds can react to it; setChecked and toggle both end in
 * refreshDrawableState.
 */
package com.meituan.android.base.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.LinearLayout;

public class CategoryCheckableLayout extends LinearLayout implements Checkable {

    public CategoryCheckableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CategoryCheckableLayout(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    private boolean mChecked = false;

    /**
     * A single-entry state set, merged into the reserved slot only while the layout is checked.
     */
    private static final int[] mCheckedStateSet = {android.R.attr.state_checked};

    @Override
    public boolean isChecked() {
        return mChecked;
    }

    @Override
    public void setChecked(boolean checked) {
        mChecked = checked;
        // Makes the framework call onCreateDrawableState again, so the drawables see the new flag.
        refreshDrawableState();
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // 在原始的drawableState上预留一个空位
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (isChecked()) {
            // 如果是选中状态，把state_checked合并到原始的drawableState上
            mergeDrawableStates(drawableState, mCheckedStateSet);
        }
        return drawableState;
    }

    @Override
    public void toggle() {
        // 切换状态
        setChecked(!mChecked);
    }
}
