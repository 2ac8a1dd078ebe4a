/*
 * A ViewPager subclass that adds no behavior; both constructors pass straight through to
 * ViewPager.
 */
package com.sankuai.xm.imui.common.panel.plugin.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class OptionViewPager extends ViewPager {

    public OptionViewPager(Context context) {
        super(context);
    }

    public OptionViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
