/*
 * A horizontal scroll view whose content column stacks a row of tabs above a slide bar. setAdapter
 * (or setTabTitles for text tabs) builds the tab views, wires each click to select that tab and
 * notify the listener, and reapplies the initial selected index. setSelectedIndex updates the
 * adapter and the views, then moves the slide bar and scrolls the tab into sight in posted
 * runnables, since tab positions are known only after layout. One exposed set is shared by the
 * first-screen pass in onLayout and the scroll pass in onScrollChanged, so each tab is reported
 * once until setAdapter or resetExposedSet clears it.
 */
package com.dianping.picassomodule.widget.tab;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.dianping.picassomodule.utils.PMUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A row of tabs (text tabs from titles, or views from an adapter) with a slide bar under the
 * selected one. It reports tab clicks and each tab once as it comes into sight.
 */
public class TabView extends HorizontalScrollView {

    public interface OnScrollItemExposeListener {
        void onItemChanged(int index);
    }

    public interface OnFirstScreenItemExposeListener {
        void onItemChanged(int index);
    }

    private final LinearLayout column;
    private final LinearLayout tabs;
    private final View slideBar;
    /**
     * Tab i is adapter item i; hidden tabs stay in the list.
     */
    private final List<View> tabViews = new ArrayList<>();
    private final Set<Integer> exposed = new HashSet<>();
    private BaseTabAdapter adapter;
    /**
     * -1 while nothing is selected; setAdapter resets it.
     */
    private int selectedIndex = -1;
    /**
     * Kept across setAdapter calls; at its default of 0 the first tab is selected after each
     * setAdapter.
     */
    private int initialSelectedIndex;
    /**
     * In px; 0 makes the bar as wide as the selected tab.
     */
    private int slideBarWidth;
    private boolean firstScreenPending;
    private OnTabClickListener tabClickListener;
    private OnScrollItemExposeListener scrollExposeListener;
    private OnFirstScreenItemExposeListener firstScreenListener;

    public TabView(Context context) {
        this(context, null);
    }

    public TabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // fillViewport stretches the column to at least this view's width.
        setFillViewport(true);
        column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        tabs = new LinearLayout(context);
        tabs.setOrientation(LinearLayout.HORIZONTAL);
        column.addView(tabs, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        slideBar = new View(context);
        slideBar.setVisibility(GONE);
        // The bar starts 0 x 0 and GONE; setSlideBarStyle gives it a height and moveSlideBar a
        // width.
        column.addView(slideBar, new LinearLayout.LayoutParams(0, 0));
        addView(column, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setPaddingLeftRight(int left, int right) {
        // Top and bottom padding are reset to 0.
        column.setPadding(left, 0, right, 0);
    }

    /** Text tabs made from the titles. */
    public void setTabTitles(TabTitleInfo tabTitleInfo) {
        setAdapter(new TextTabAdapter(getContext(), tabTitleInfo), tabTitleInfo.getGap());
    }

    /**
     * The adapter must not be null. Everything is rebuilt, exposure is reset, and nothing is
     * selected until the initial index is applied.
     */
    public void setAdapter(BaseTabAdapter adapter, int gap) {
        this.adapter = adapter;
        tabs.removeAllViews();
        tabViews.clear();
        exposed.clear();
        selectedIndex = -1;
        for (int i = 0; i < adapter.getCount(); i++) {
            View view = adapter.getView(i);
            final int index = i;
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setSelectedIndex(index);
                    if (tabClickListener != null) {
                        tabClickListener.onTabClick(index, v);
                    }
                }
            });
            // Reuses the view's LinearLayout params, so their weight and margins are kept; any
            // other params are replaced with wrap_content.
            LinearLayout.LayoutParams lp = view.getLayoutParams() instanceof LinearLayout.LayoutParams
                    ? (LinearLayout.LayoutParams) view.getLayoutParams()
                    : new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // The gap is set only for other adapters, 0 before the first tab; TextTabAdapter views
            // keep the left margin their params carry.
            if (!(adapter instanceof TextTabAdapter)) {
                lp.leftMargin = i == 0 ? 0 : gap;
            }
            tabViews.add(view);
            tabs.addView(view, lp);
        }
        firstScreenPending = true;
        // An initial index out of range leaves no tab selected.
        if (initialSelectedIndex >= 0 && initialSelectedIndex < tabViews.size()) {
            setSelectedIndex(initialSelectedIndex);
        }
    }

    /**
     * This and the two setters below take effect only for a TextTabAdapter; with any other adapter
     * they do nothing.
     */
    public void setTextSize(int textSize) {
        if (adapter instanceof TextTabAdapter) {
            ((TextTabAdapter) adapter).setTextSize(textSize);
        }
    }

    public void setTextColor(String color, String selectedColor) {
        if (adapter instanceof TextTabAdapter) {
            ((TextTabAdapter) adapter).setColor(color, selectedColor);
        }
    }

    public void setTabSize(int width, int height) {
        if (adapter instanceof TextTabAdapter) {
            ((TextTabAdapter) adapter).setTabSize(width, height);
        }
    }

    public void setInitialSelectedIndex(int index) {
        initialSelectedIndex = index;
        // Applied now only when tabs exist and none is selected yet; otherwise it waits for the
        // next setAdapter.
        if (index >= 0 && index < tabViews.size() && selectedIndex == -1) {
            setSelectedIndex(index);
        }
    }

    /** Color (or gradient) and size (dp) of the bar under the selected tab; a width of 0: the tab's. */
    public void setSlideBarStyle(String color, int width, int height, GradientDrawable gradient, boolean rounded) {
        // A gradient takes precedence, and the color is parsed only when there is no gradient.
        // Rounded gives a corner radius of half the bar height. The bar shows only with a
        // background and a height above 0.
        Drawable background = gradient;
        if (background == null && !TextUtils.isEmpty(color)) {
            int parsed = PMUtils.parseColor(color);
            background = rounded ? roundRect(parsed, height) : new ColorDrawable(parsed);
        } else if (gradient != null && rounded) {
            gradient.setCornerRadius(dp(height) / 2f);
        }
        // The width is in dp, e.g. 20 dp at density 3 gives 60 px.
        slideBarWidth = dp(width);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) slideBar.getLayoutParams();
        lp.height = dp(height);
        slideBar.setLayoutParams(lp);
        slideBar.setBackground(background);
        slideBar.setVisibility(background != null && height > 0 ? VISIBLE : GONE);
        moveSlideBar();
    }

    private GradientDrawable roundRect(int color, int height) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(dp(height) / 2f);
        return drawable;
    }

    /**
     * Rounds to the nearest px: 3 dp at density 2.625 is 7.875 + 0.5, which gives 8.
     */
    private int dp(float value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    public void setSelectedIndex(int index) {
        // Ignored without an adapter or for an index out of range.
        if (adapter == null || index < 0 || index >= tabViews.size()) {
            return;
        }
        adapter.setSelectedIndex(index);
        selectedIndex = index;
        for (int i = 0; i < tabViews.size(); i++) {
            // Each view's selected state is set, so selector drawables follow the selection.
            tabViews.get(i).setSelected(i == index);
        }
        moveSlideBar();
        final View tab = tabViews.get(index);
        // Posted so the tab has been laid out. A tab that is partly out of sight is centred: width
        // 360 and a tab at 500 that is 80 wide give a scroll to 500 - 140 = 360.
        post(new Runnable() {
            @Override
            public void run() {
                // The tab's left is relative to the tab row, which sits inside the column's left
                // padding.
                int left = tab.getLeft() + column.getPaddingLeft();
                if (left < getScrollX() || left + tab.getWidth() > getScrollX() + getWidth()) {
                    smoothScrollTo(left - (getWidth() - tab.getWidth()) / 2, 0);
                }
            }
        });
    }

    private void moveSlideBar() {
        if (selectedIndex < 0 || selectedIndex >= tabViews.size()) {
            return;
        }
        final View tab = tabViews.get(selectedIndex);
        // Posted so the tab's left and width are current after layout.
        post(new Runnable() {
            @Override
            public void run() {
                int width = slideBarWidth > 0 ? slideBarWidth : tab.getWidth();
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) slideBar.getLayoutParams();
                if (lp.width != width) {
                    lp.width = width;
                    slideBar.setLayoutParams(lp);
                }
                // Centres the bar under the tab; the bar and the row both start at the column's
                // left padding. A tab at 200 that is 100 wide with a 40 px bar gives 230.
                slideBar.setTranslationX(tab.getLeft() + (tab.getWidth() - width) / 2f);
            }
        });
    }

    /** Only the listed tabs are shown. */
    public void setTabVisibility(List<Integer> indexes) {
        for (int i = 0; i < tabViews.size(); i++) {
            // Only listed indexes stay visible; the selection is not changed even if its tab
            // becomes hidden.
            tabViews.get(i).setVisibility(indexes.contains(i) ? VISIBLE : GONE);
        }
        if (adapter instanceof TextTabAdapter) {
            ((TextTabAdapter) adapter).setVisibleTabs(indexes);
        }
        moveSlideBar();
    }

    public void setOnTabClickListener(OnTabClickListener listener) {
        this.tabClickListener = listener;
    }

    public void setOnScrollItemChangedListener(OnScrollItemExposeListener listener) {
        this.scrollExposeListener = listener;
    }

    public void setFirstScreenItemExposeListener(OnFirstScreenItemExposeListener listener) {
        this.firstScreenListener = listener;
    }

    /** The tabs are reported again as they come into sight. */
    public void resetExposedSet() {
        // Both passes report again: the next layout gives a first-screen report, and later scrolls
        // report each tab once.
        exposed.clear();
        firstScreenPending = true;
        requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Waits until the width is known; tabs seen here go into exposed even with no listener, so
        // the scroll pass skips them.
        if (firstScreenPending && getWidth() > 0) {
            firstScreenPending = false;
            for (int i = 0; i < tabViews.size(); i++) {
                if (isInSight(tabViews.get(i)) && exposed.add(i) && firstScreenListener != null) {
                    firstScreenListener.onItemChanged(i);
                }
            }
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        for (int i = 0; i < tabViews.size(); i++) {
            // exposed.add is false for tabs already reported, so each is reported once.
            if (isInSight(tabViews.get(i)) && exposed.add(i) && scrollExposeListener != null) {
                scrollExposeListener.onItemChanged(i);
            }
        }
    }

    private boolean isInSight(View tab) {
        // A tab that is hidden or GONE never counts as in sight.
        if (tab.getVisibility() != VISIBLE) {
            return false;
        }
        int left = tab.getLeft() + column.getPaddingLeft();
        // Overlap with [scrollX, scrollX + width): width 360, scrollX 100 and a tab at 440 that is
        // 60 wide give 440 < 460, so it is in sight.
        return left + tab.getWidth() > getScrollX() && left < getScrollX() + getWidth();
    }
}
