/*
 * Makes every child as tall as one reference child. After a normal measure pass, it takes the
 * measured height of the second child, or of the first when there is only one. It then measures
 * all children again with exactly that height.
 */
package com.dianping.gcdynamicmodule.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class PMMaskBackgroundLayout extends FrameLayout {

    public PMMaskBackgroundLayout(Context context) {
        super(context);
    }

    public PMMaskBackgroundLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public PMMaskBackgroundLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int childHeightSpace = 0;
        // With no children the height stays 0, and the loop below has nothing to measure.
        if (0 < getChildCount()) {
            View view = getChildAt(getChildCount() > 1 ? 1 : 0);
            if (!(view instanceof PMWrapperPicassoView)) {
                // 暂时不处理
            }
            childHeightSpace = view.getMeasuredHeight();
        }
        int childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(childHeightSpace, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            if (view instanceof PMWrapperPicassoView) {
                // 暂时不处理
            }

            // For example, a first child measured at 120px and a second at 48px both get an exact
            // 48px height. The layout's own size stays what super.onMeasure set.
            measureChild(view, widthMeasureSpec, childHeightMeasureSpec);
        }
    }
}
