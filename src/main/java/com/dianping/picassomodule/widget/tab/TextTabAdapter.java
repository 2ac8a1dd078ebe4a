/*
 * Builds a row of text tabs for BaseTabAdapter. getView creates one centered LinearLayout per
 * title, holding a single TextView, and sizes it from the screen width minus the gaps and
 * paddings. Each container and its TextView are appended to parallel lists. setSelectedIndex and
 * the setters walk those lists, so they only reach tabs that getView has already built. Text color
 * follows view state through a ColorStateList, while text size and typeface are set explicitly for
 * each tab on every selection.
 */
package com.dianping.picassomodule.widget.tab;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dianping.picassomodule.utils.PMUtils;
import com.dianping.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Tab文字样式
 */

public class TextTabAdapter extends BaseTabAdapter<String> {

    /**
     * Fallback selected colors; getDefaultSelectedColor picks between them using PMUtils.isDP().
     */
    private static final String DEFAULT_SELECTED_COLOR_DP = "#FF6633";
    private static final String DEFAULT_SELECTED_COLOR_MT = "#06C1AE";
    private static final String DEFAULT_NORMAL_COLOR = "#333333";

    private Context context;
    /**
     * getView appends to this list and to textViews together, so index i in both lists refers to
     * the same tab.
     */
    private List<ViewGroup> tabs = new ArrayList<>();//每个tab的第一个子View即为文字
    private List<TextView> textViews = new ArrayList<>();//保存TextView

    private int gap;
    private int paddingLeft;
    private int paddingRight;
    private int tabHeight;

    private String titleColor;
    private String selectedTitleColor;

    private int titleSize;
    private int selectedTitleSize;

    private int typeface;
    private int selectedTypeFace;

    private static final int DEFAULT_TEXT_SIZE = 14;

    /**
     * While true, tab widths come from an even split of the screen width. setTabSize with a
     * nonzero width clears it, and setVisibleTabs only resizes tabs while it is true.
     */
    private boolean isAverage = true;//默认分割均匀

    public TextTabAdapter(Context context,TabTitleInfo tabTitleInfo) {
        super(tabTitleInfo.getTitles());
        this.context = context;
        gap = tabTitleInfo.getGap();
        paddingRight = tabTitleInfo.getPaddingRight();
        paddingLeft = tabTitleInfo.getPaddingLeft();
        init(tabTitleInfo);
    }

    @Deprecated
    public TextTabAdapter(Context context, List<String> titles, int gap, int paddingLeft, int paddingRight) {
        super(titles);
        this.context = context;
        this.gap = gap;
        this.paddingLeft = paddingLeft;
        this.paddingRight = paddingRight;
        // With null, init applies the default colors, text size and tab height.
        init(null);
    }

    /**
     * Colors are accepted only when they start with "#"; any other color value falls back to a
     * default. A value of zero means unset, so sizes, typefaces and the 45 dp height use their
     * defaults.
     */
    private void init(TabTitleInfo tabTitleInfo) {
        if (tabTitleInfo != null) {
            if (tabTitleInfo.getTitleColor() != null && tabTitleInfo.getTitleColor().startsWith("#")) {
                titleColor = tabTitleInfo.getTitleColor();
            } else {
                titleColor = DEFAULT_NORMAL_COLOR;
            }

            if (tabTitleInfo.getSelectedTitleColor() != null && tabTitleInfo.getSelectedTitleColor().startsWith("#")) {
                selectedTitleColor = tabTitleInfo.getSelectedTitleColor();
            } else {
                selectedTitleColor = getDefaultSelectedColor();
            }
            titleSize = tabTitleInfo.getTitleSize() == 0 ? DEFAULT_TEXT_SIZE : tabTitleInfo.getTitleSize();
            // An unset selected size follows the resolved title size, so if both are 0, both
            // become 14 sp.
            selectedTitleSize = tabTitleInfo.getSelectedTitleSize() == 0 ? titleSize : tabTitleInfo.getSelectedTitleSize();

            typeface = tabTitleInfo.getTypeface() == 0 ? Typeface.NORMAL : tabTitleInfo.getTypeface();
            selectedTypeFace = tabTitleInfo.getSelectedTypeFace() == 0 ? Typeface.NORMAL : tabTitleInfo.getSelectedTypeFace();

            tabHeight = tabTitleInfo.getTabHeight() == 0 ? 45 : tabTitleInfo.getTabHeight();
        } else {
            titleColor = DEFAULT_NORMAL_COLOR;
            selectedTitleColor = getDefaultSelectedColor();
            titleSize = DEFAULT_TEXT_SIZE;
            selectedTitleSize = DEFAULT_TEXT_SIZE;
            tabHeight = 45;
        }
    }

    @Override
    public View getView(int pos) {
        LinearLayout container = new LinearLayout(context);
        container.setGravity(Gravity.CENTER);

        //计算一个tab的长度
        int height = ViewUtils.dip2px(context, tabHeight);
        // Tabs share out the remaining width equally after the gaps between them and both
        // paddings. For example, if ViewUtils.getScreenWidthPixels(context) returns 1080, with 3 tabs, a gap of 10 and
        // paddings of 20 each, the width is (1080 - 20 - 40) / 3 = 340; integer division drops any
        // remainder.
        int width = (ViewUtils.getScreenWidthPixels(context) - (getCount() - 1) * gap - (paddingRight) - paddingLeft) / getCount();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
        // Every tab except the last gets this right margin, matching the count - 1 gaps reserved
        // above.
        params.rightMargin = pos == getCount() - 1 ? 0 : gap;

        container.setLayoutParams(params);

        TextView textView = new TextView(context);
        textView.setText(data.get(pos));
        // Every new tab starts in its unselected style until setSelectedIndex runs.
        makeUpTextView(textView, false);

        container.addView(textView);

        textViews.add(textView);
        tabs.add(container);

        // The click listener reads this tag back to find which tab was tapped.
        container.setTag(pos);
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelectedIndex((Integer) v.getTag());
            }
        });
        return container;
    }

    /**
     * The color selector switches on view state by itself, but size and typeface do not, so they
     * are applied here from isSelected.
     */
    private void makeUpTextView(TextView v, boolean isSelected) {

        v.setTextColor(makeSelector(titleColor, selectedTitleColor));
        v.setTextSize(TypedValue.COMPLEX_UNIT_SP, isSelected ? selectedTitleSize : titleSize);
        v.setTypeface(Typeface.DEFAULT, isSelected ? selectedTypeFace : typeface);
    }

    @Override
    public void setSelectedIndex(int index) {
        // The range is checked against the tabs built so far, not against the title count.
        if (index < 0 || index >= tabs.size()) {
            throw new IllegalArgumentException("index out of range");
        }

        for (int i = 0; i < tabs.size(); i++) {

            if (i == index) {
                // ViewGroup.setSelected also passes the selected state down to child views, so the
                // TextView picks up its selected color from the selector.
                tabs.get(i).setSelected(true);
                TextView textView = textViews.get(i);
                makeUpTextView(textView, true);

            } else {
                tabs.get(i).setSelected(false);
                TextView textView = textViews.get(i);
                makeUpTextView(textView, false);
            }
        }
    }

    /**
     * An empty color falls back to the same defaults that init uses.
     */
    public void setColor(String color, String selectedColor) {
        if (TextUtils.isEmpty(color)) {
            color = DEFAULT_NORMAL_COLOR;
        }
        if (TextUtils.isEmpty(selectedColor)) {
            selectedColor = getDefaultSelectedColor();
        }

        for (ViewGroup container : tabs) {
            TextView tv = (TextView) container.getChildAt(0);
            tv.setTextColor(makeSelector(color, selectedColor));
        }
    }

    /**
     * Zero means unset and becomes 14. The single-argument setTextSize treats the value as sp.
     */
    public void setTextSize(int textSize) {
        if (textSize == 0) {
            textSize = DEFAULT_TEXT_SIZE;
        }

        for (ViewGroup container : tabs) {
            TextView tv = (TextView) container.getChildAt(0);
            tv.setTextSize(textSize);
        }
    }

    /**
     * A width of 0 restores the even split and turns isAverage back on. A nonzero width or height
     * is used as raw pixels. A height of 0 becomes 45 dp.
     */
    public void setTabSize(int width, int height) {
        if(width == 0){
            isAverage = true;
            width = (ViewUtils.getScreenWidthPixels(context) - (getCount() - 1) * gap - paddingLeft - paddingRight) / getCount();
        } else {
            isAverage = false;
        }

        if (height == 0) {
            height = ViewUtils.dip2px(context, 45.0f);
        }
        for (ViewGroup container : tabs) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) container.getLayoutParams();
            // A container with no params yet gets new ones; otherwise its existing params are
            // edited in place.
            if(params == null){
                params = new LinearLayout.LayoutParams(width,height);
            }else {
                params.width = width;
                params.height = height;
            }
            container.setLayoutParams(params);
        }
    }

    /**
     * Shares the width among only the listed tab indices. With a screen width of 1080, 2 visible
     * tabs, a gap of 10 and paddings of 20 each, w = (1080 - 10 - 40) / 2 = 515. An empty list
     * skips the work, which also avoids dividing by zero. Tabs not in the list keep their current
     * widths.
     */
    public void setVisibleTabs(List<Integer> list) {
        if (isAverage && list.size() > 0) {
            int w = (ViewUtils.getScreenWidthPixels(context) - (list.size() - 1) * gap - paddingLeft - paddingRight) / list.size();
            for (int i:list) {
                ViewGroup llTab = tabs.get(i);
                ViewGroup.LayoutParams params = llTab.getLayoutParams();
                // setLayoutParams is called only when the width actually changes, which avoids a
                // needless layout pass.
                if(params.width != w){
                    params.width = w;
                    llTab.setLayoutParams(params);
                }
            }
        }
    }

    private String getDefaultSelectedColor() {
        return PMUtils.isDP() ? DEFAULT_SELECTED_COLOR_DP : DEFAULT_SELECTED_COLOR_MT;
    }

    /**
     * ColorStateList uses the first state set that matches, so the selected state wins over
     * pressed, and the empty set is the fallback for all other states. A pressed tab shows the
     * selected color.
     */
    private static ColorStateList makeSelector(String color, String selectedColor) {
        int[][] states = new int[][]{new int[]{android.R.attr.state_selected}, new int[]{android.R.attr.state_pressed}, new int[0],};
        int[] colors = new int[]{PMUtils.parseColor(selectedColor), PMUtils.parseColor(selectedColor),
                PMUtils.parseColor(color),};
        return new ColorStateList(states, colors);
    }
}
