/*
 * Shows a horizontally scrolling row of tabs in one of three modes. In fixed mode tabs share the
 * width equally. In scrollable mode tabs keep their own width. In popup mode the first
 * visibleTabCount tabs stay in the strip and the rest sit in a dropdown grid. Tab data lives in
 * the tabs list, and any setting change rebuilds every view by clearing it and binding each tab
 * again through addTabToStrip and bindTabView into TabIndicatorLayout's container. selectTab is
 * the single selection path: it slides the indicator that TabIndicatorLayout paints, sets selected
 * state on every tab view, refreshes the grid and calls the listeners. The constructors must apply
 * attributes before initTabStrip, because the strip and popup copy those fields when they are
 * built.
 */
package com.meituan.android.common.ui.tab;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.meituan.android.base.ui.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Tab Layout, 标签栏表笼.
 * */
public class MtTabLayout extends HorizontalScrollView {

    /**
     * The three modes are matched by integer value against the tab_layout_mode attribute and
     * setTabMode's argument. Any other value falls through every mode switch, so applyTabMode then
     * attaches no strip view at all.
     */
    private static final int MODE_FIXED = 0;          // 所有Tab等宽
    private static final int MODE_SCROLLABLE = 1;     // Tab有原始的大小，但是可以横向滑动
    private static final int MODE_POPUP = 2;          // 展开Tab的列表

    /**
     * The icon mode picks the orientation and child order in TabView2.bindTab. It also decides
     * whether TabView2.onMeasure subtracts the icon width from the text width limits.
     */
    private static final int ICON_MODE_TOP = 0;
    private static final int ICON_MODE_BOTTOM = 1;
    private static final int ICON_MODE_LEFT = 2;
    private static final int ICON_MODE_RIGHT = 3;

    /**
     * The indicator mode only picks the vertical position of the indicator rectangle in
     * TabIndicatorLayout.draw.
     */
    private static final int INDICATOR_MODE_TOP = 0;
    private static final int INDICATOR_MODE_BOTTOM = 1;


    private Drawable tabBackground;     // Tab的背景
    /**
     * Read with getLayoutDimension, so besides a px value it can hold the MATCH_PARENT (-1) or
     * WRAP_CONTENT (-2) constants. createTabLayoutParams passes these straight through as a layout
     * width in scrollable mode.
     */
    private int tabWidth;               // 当MODE_SCROLLABLE下，Tab的默认宽度
    /**
     * A value of zero or less disables that limit. When both limits are positive and the minimum
     * exceeds the maximum, TabView2.onMeasure ignores both of them.
     */
    private int tabMaxWidth;            // Tab的最大宽度
    private int tabMinWidth;            // Tab的最小宽度
    private int tabPaddingLeft;         // Tab的左Padding
    private int tabPaddingRight;        // Tab的右Padding
    private int tabTextSize;            // 默认Tab的文本大小
    private ColorStateList tabTextColors; // 文本颜色选择器
    private Drawable popupBackground;   // 弹出Gridview的背景
    private int indicatorHeight;        // 选中状态线的高度
    private int indicatorColor;         // 选中状态线的颜色
    private int indicatorMode = INDICATOR_MODE_BOTTOM; // 状态线的位置，0：上 1：下（默认）
    private int bottomLineHeight;       // 底线的高度
    private int bottomLineColor;        // 底线的颜色
    private int iconMode = ICON_MODE_TOP; // 图标和文本的布局模式，0：图标在上，文本在下；1：图标在下，文本在上。
    private int iconPadding;            // 图标和文本之间的间距
    private boolean indicatorVisible;   // 指示器（Tab被选中时在底部或者顶部显示的直线）是否可见
    private boolean bottomLineVisible;  // 全局底线是否可见
    /**
     * -1 sizes the popup to its content. applyAttributes maps any non-positive attribute to -1,
     * and the toggle button only applies a size when the value is -1 or positive.
     */
    private int popupHeight = -1;       // 弹出列表的显示高度
    private int popupColumnWidth;       // 弹出列表一列的宽度
    private int popupRowHeight;         // 弹出列表一行的高度
    /**
     * applyAttributes defaults this to 4 columns. A positive value fixes both the grid columns and
     * how many tabs stay in the strip. -1 derives both from the measured width. Any other value
     * leaves updatePopupWindow's earlier settings unchanged.
     */
    private int popupColumnNumber = -1; // 弹出列表的列数，-1：会根据popupColumnWidth自动计算

    private ArrayList<Tab> tabs;        // 所有的Tab标签
    private TabIndicatorLayout tabStrip;        // Tab容器
    private TabPopupWindow popupWindow; // 展开列表

    /**
     * Stays -1 until the first valid selectTab. clearTabs and setTabs do not reset it, so the
     * getters check it against tabs.size() again before using it.
     */
    private int selectedPosition = -1;  // 当前选中的页签index
    /**
     * In popup mode, tabs with an index below this count are bound into the strip. The grid
     * adapter shows every tab from this index onward.
     */
    private int visibleTabCount = 0;    // POPUP模式，可见的Tab标签个数

    private int tabMode = MODE_FIXED;
    /**
     * -2 (WRAP_CONTENT) makes the indicator span the whole tab, and -1 (MATCH_PARENT) makes it as
     * wide as the wider of the tab's text and icon. A positive value is a fixed px width. An
     * attribute value of 0 is mapped back to -2.
     */
    private int indicatorWidth = -2;


    /**
     * selectTab calls these three in a fixed order: this one, then onTabSelectionListener2 with
     * the trigger source, then the Mge one. setupWithViewPager overwrites this first slot with its
     * pager listener.
     */
    private OnTabSelectionListener onTabSelectionListener;
    private OnTabSelectionListener onTabSelectionMgeListener;
    private OnTabSelectedExtListener onTabSelectionListener2;

    /**
     * The constructor for use in code.
     */
    public MtTabLayout(Context context) {
        this(context, null);
    }

    /**
     * The constructor for use in layout files.
     */
    public MtTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The constructor for use in layout files.
     */
    public MtTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Styles resolve from defStyle as the default style attribute with no default style
        // resource. The TypedArray is recycled right after applyAttributes, so no field may keep a
        // reference to it.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MtTabLayout, defStyle, 0);

        applyAttributes(a);

        a.recycle();

        // Creating the popup before the strip matters: TabIndicatorLayout's constructor then finds
        // the window and installs its own dismiss listener on it.
        if (tabMode == MODE_POPUP) {
            updatePopupWindow();
        }

        // Creates the tabs list and the strip. clearTabs, setTabs and the indicator setters all
        // dereference both, so every constructor ends with this call.
        initTabStrip();
    }

    /**
     * The constructor for use in layout files.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public MtTabLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        // Runs the same sequence as the three-argument constructor, but with an explicit default
        // style resource. This constructor needs API 21 or later.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MtTabLayout, defStyleAttr, defStyleRes);

        applyAttributes(a);

        a.recycle();

        if (tabMode == MODE_POPUP) {
            updatePopupWindow();
        }

        initTabStrip();
    }

    /**
     * 从xml中的定义解析属性和值
     *
     * @param a the attributes
     */
    private void applyAttributes(TypedArray a) {
        tabMode = a.getInteger(R.styleable.MtTabLayout_tab_layout_mode, MODE_FIXED);

        tabBackground = a.getDrawable(R.styleable.MtTabLayout_tab_background);

        // Falls back to the commonui_tab_width dimension when the attribute is absent.
        tabWidth = a.getLayoutDimension(R.styleable.MtTabLayout_tab_width, getResources().getDimensionPixelSize(R.dimen.commonui_tab_width));

        tabMinWidth = a.getDimensionPixelSize(R.styleable.MtTabLayout_tab_minWidth, 0);

        tabMaxWidth = a.getDimensionPixelSize(R.styleable.MtTabLayout_tab_maxWidth, 0);

        tabPaddingLeft = a.getDimensionPixelSize(R.styleable.MtTabLayout_tab_paddingLeft, 0);

        tabPaddingRight = a.getDimensionPixelSize(R.styleable.MtTabLayout_tab_paddingRight, 0);

        tabTextColors = a.getColorStateList(R.styleable.MtTabLayout_tab_textColorStateList);
        // A missing selector falls back to the library's default color resource, so after
        // construction this is non-null unless setTabTextColors later clears it.
        if (tabTextColors == null) {
            tabTextColors = android.support.v4.content.ContextCompat.getColorStateList(getContext(), R.color.commonui_tab_text_selecter_color_default);
        }

        tabTextSize = a.getDimensionPixelSize(R.styleable.MtTabLayout_tab_textSize, getResources().getDimensionPixelSize(R.dimen.commonui_tab_text_size));

        indicatorVisible = a.getBoolean(R.styleable.MtTabLayout_tab_indicatorVisiable, true);

        indicatorMode = a.getInteger(R.styleable.MtTabLayout_tab_indicatorMode, INDICATOR_MODE_BOTTOM);

        indicatorHeight = a.getDimensionPixelSize(R.styleable.MtTabLayout_tab_indicatorHeight, getResources().getDimensionPixelSize(R.dimen.commonui_tab_indicator_height));

        // A missing or zero width attribute becomes -2, the whole-tab indicator width.
        indicatorWidth = a.getLayoutDimension(R.styleable.MtTabLayout_tab_indicatorWidth, 0);
        if(indicatorWidth == 0) {
            indicatorWidth = -2;
        }

        indicatorColor = a.getColor(R.styleable.MtTabLayout_tab_indicatorColor, android.support.v4.content.ContextCompat.getColor(getContext(), R.color.commonui_tab_indicator_color));

        popupColumnNumber = a.getInteger(R.styleable.MtTabLayout_tab_popupColumnNumber, 4);

        popupRowHeight = a.getDimensionPixelSize(R.styleable.MtTabLayout_tab_popupRowHeight, getResources().getDimensionPixelSize(R.dimen.commonui_tab_height));

        popupColumnWidth = a.getDimensionPixelSize(R.styleable.MtTabLayout_tab_popupColumnWidth, getResources().getDimensionPixelSize(R.dimen.commonui_tab_width));

        popupBackground = a.getDrawable(R.styleable.MtTabLayout_tab_popupDrawable);
        // A missing drawable becomes a plain ColorDrawable built from the library's popup
        // background color.
        if (popupBackground == null) {
            popupBackground = new ColorDrawable(android.support.v4.content.ContextCompat.getColor(getContext(), R.color.commonui_tab_popup_background_color));
        }

        // Heights of zero or below become -1, which means wrap content when the popup opens.
        popupHeight = a.getDimensionPixelSize(R.styleable.MtTabLayout_tab_popupHeight, 0);
        if(popupHeight <= 0) {
            popupHeight = -1;
        }

        iconMode = a.getInteger(R.styleable.MtTabLayout_tab_iconMode, ICON_MODE_TOP);

        iconPadding = a.getDimensionPixelSize(R.styleable.MtTabLayout_tab_icon_internal, 0);

        bottomLineVisible = a.getBoolean(R.styleable.MtTabLayout_tab_bottomlineVisiable, true);

        bottomLineColor = a.getColor(R.styleable.MtTabLayout_tab_bottomlineColor, android.support.v4.content.ContextCompat.getColor(getContext(), R.color.commonui_tab_bottomline_color));

        // The bottom line defaults to 1 px, a raw pixel value rather than a dimension resource.
        bottomLineHeight = a.getDimensionPixelSize(R.styleable.MtTabLayout_tab_bottomlineHeight, 1);
    }

    /**
     * 初始化Tab标签栏
     */
    private void initTabStrip() {
        tabs = new ArrayList<>();

        // Fill-viewport stretches the strip to at least the visible width when its content is
        // narrower, which the match-parent strip in fixed and popup modes relies on.
        setFillViewport(true);

        tabStrip = new TabIndicatorLayout(getContext());

        applyTabMode();

        // Copies the indicator settings onto the strip once it exists. Later changes arrive
        // through the setTabIndicator setters, which forward to the strip.
        tabStrip.setIndicatorColor(indicatorColor);
        tabStrip.setIndicatorHeight(indicatorHeight);
        tabStrip.setIndicatorVisible(indicatorVisible);
        tabStrip.setIndicatorMode(indicatorMode);
        tabStrip.setIndicatorWidth(indicatorWidth);
    }

    /**
     * 更新展开列表的设置
     */
    private void updatePopupWindow() {
        // The window is created only once. Later calls just reapply the column and background
        // settings to it.
        if (popupWindow == null) {
            popupWindow = new TabPopupWindow(getContext());
            // Keeps the toggle icon in step when the popup closes from a cell click instead of
            // the toggle, also when popup mode is set after the strip already exists.
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    if (tabStrip != null) {
                        tabStrip.popupShown = false;
                        if (tabStrip.toggleButton != null) {
                            tabStrip.toggleButton.setImageDrawable(android.support.v4.content.ContextCompat.getDrawable(getContext(), R.drawable.commonui_pop_btn_hide));
                        }
                    }
                }
            });
        }

        // A fixed column count also fixes how many tabs remain in the strip. For example, 4
        // columns keep tabs 0 to 3 in the strip and show tab 4 onward in the grid.
        if (popupColumnNumber > 0) {
            visibleTabCount = popupColumnNumber;
            popupWindow.setColumnNum(popupColumnNumber);
        }
        else if (popupColumnNumber == -1) {
            // With automatic columns the count is the measured width divided by the column width,
            // for example 1080 / 270 = 4. Before the first measure the width is 0, so the count
            // stays 0 until onMeasure recomputes it and rebuilds the tabs.
            visibleTabCount = getMeasuredWidth() / popupColumnWidth;
            popupWindow.setColumnNum(-1);
            popupWindow.setColumnWidth(popupColumnWidth);
        }

        // The background is reapplied on every call, which is how
        // setTabPopupWindowBackgroundDrawable reaches the window.
        popupWindow.setPopupBackground(popupBackground);
    }

    /**
     * 设置多个Tab标签
     */
    public void setTabs(@Nullable List<Tab> items) {
        // Replaces the whole set. The items are copied into the internal list, so later edits to
        // the caller's list are not seen. Each tab is bound by its index, and in popup mode only
        // the first visibleTabCount tabs get a strip view. Selected state is not reapplied to the
        // new views, and null input leaves no tabs.
        clearTabs();
        if (items != null) {
            tabs.addAll(items);
        }

        for (int i = 0; i < tabs.size(); i++) {
            addTabToStrip(tabs.get(i), i);
        }

        tabStrip.notifyPopupAdapter();
    }

    /**
     * 得到当前所有的Tab标签
     */
    public List<Tab> getTabs() {
        // Returns the live internal list. Changing it does not add or remove any views.
        return this.tabs;
    }

    /**
     * 得到Tab标签的个数
     */
    public int getTabsCount() {
        return tabs == null ? 0 : tabs.size();
    }

    /**
     * 清理所有Tab标签
     */
    public void clearTabs() {
        // Empties both the strip views and the data list, then refreshes the grid, whose count
        // drops to zero.
        tabStrip.clearTabs();
        tabs.clear();
        tabStrip.notifyPopupAdapter();
    }

    /**
     * 设置Tab标签栏显示模式
     *
     * @param mode MODE_FIXED standard mode displaying equal-width tabs
     * MODE_SCROLLABLE Tabs have the default width but are scrollable
     * MODE_POPUP Tabs the Extra Tabs Drawer so that more items can be
     * displayed at a time
     */
    public void setTabMode(int mode) {
        // Setting the current mode again does nothing. Otherwise the strip is reattached with the
        // new mode's layout and every tab view is rebuilt, because the layout params and the split
        // between strip and grid both depend on the mode.
        if(tabMode != mode) {
            tabMode = mode;
            applyTabMode();
            rebuildTabs();
        }
    }

    private void applyTabMode() {
        // Each case detaches the strip and re-adds it. Fixed and popup modes use match_parent so
        // the tabs share the viewport, and scrollable mode uses wrap_content so the strip can grow
        // past it. Only popup mode shows the toggle button and refreshes the popup settings.
        switch (tabMode) {
            case MODE_FIXED:
                removeAllViews();
                addView(tabStrip, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                tabStrip.setToggleVisible(false);
                setHorizontalScrollBarEnabled(false);
                break;

            case MODE_SCROLLABLE:
                removeAllViews();
                addView(tabStrip, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
                tabStrip.setToggleVisible(false);
                setHorizontalScrollBarEnabled(true);
                break;

            case MODE_POPUP:
                removeAllViews();
                addView(tabStrip, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                tabStrip.setToggleVisible(true);
                setHorizontalScrollBarEnabled(false);
                updatePopupWindow();
                break;
        }
    }

    /**
     * 得到Tab标签栏显示模式
     */
    public int getTabMode() {
        return this.tabMode;
    }

    /**
     * 设置所有Tab的背景
     */
    public void setTabBackground(@Nullable Drawable tabBackground) {
        // Tab views read the background while binding, so existing tabs only change through the
        // rebuild.
        this.tabBackground = tabBackground;
        rebuildTabs();
    }

    public Drawable getTabBsckground() {
        return this.tabBackground;
    }

    /**
     * 设置所有Tab的最大宽度（单位px）
     */
    public void setTabMaxWidth(int tabMaxWidth) {
        // TabView2.onMeasure reads this limit. The rebuild creates fresh views so the text width
        // limits are set again.
        this.tabMaxWidth = tabMaxWidth;
        rebuildTabs();
    }

    public int getTabMaxWidth() {
        return this.tabMaxWidth;
    }

    /**
     * 设置所有Tab的最小宽度（单位px）
     */
    public void setTabMinWidth(int tabMinWidth) {
        this.tabMinWidth = tabMinWidth;
        rebuildTabs();
    }

    public int getTabMinWidth() {
        return this.tabMinWidth;
    }

    /**
     * 得到Tab左边内间距
     */
    public int getTabPaddingLeft() {
        return this.tabPaddingLeft;
    }

    /**
     * 得到Tab的右边内间距
     */
    public int getTabPaddingRight() {
        return this.tabPaddingRight;
    }

    /**
     * 设置指示器（Tab被选中时在底部或者顶部显示的直线）是否可见
     */
    public void setTabIndicatorVisible(boolean visible) {
        // Only changes the indicator paint through the strip. draw also reads the indicatorVisible
        // field directly, and that field decides whether the bottom line is split around the
        // indicator.
        this.indicatorVisible = visible;
        tabStrip.setIndicatorVisible(this.indicatorVisible);
    }

    public boolean getTabIndicatorVisible() {
        return this.indicatorVisible;
    }

    /**
     * 设置指示器的高度
     */
    public void setTabIndicatorHeight(int height) {
        this.indicatorHeight = height;
        tabStrip.setIndicatorHeight(this.indicatorHeight);
    }

    public int getTabIndicatorHeight() {
        return this.indicatorHeight;
    }

    /**
     * 设置指示器的宽度
     */
    public void setTabIndicatorWidth(int width) {
        // The strip resolves the value against the selected TabView2 and stores a px width.
        // moveIndicator later replaces it with this raw setting when the selection changes.
        this.indicatorWidth = width;
        tabStrip.setIndicatorWidth(this.indicatorWidth);
    }

    public int getTabIndicatorWidth() {
        return this.indicatorWidth;
    }

    /**
     * 设置指示器位置
     */
    public void setTabIndicatorMode(int mode) {
        // The strip just schedules a redraw, and draw reads this field for the position.
        this.indicatorMode = mode;
        tabStrip.setIndicatorMode(this.indicatorMode);
    }

    public int getTabIndicatorMode() {
        return this.indicatorMode;
    }

    /**
     * 设置指示器颜色
     */
    public void setTabIndicatorColor(int color) {
        // setIndicatorVisible(true) reapplies this field to the paint later, so the color survives
        // a hide and show.
        this.indicatorColor = color;
        tabStrip.setIndicatorColor(this.indicatorColor);
    }

    public int getTabIndicatorColor() {
        return this.indicatorColor;
    }

    /**
     * 设置页签监听
     */
    public void setOnTabSelectionListener(@Nullable OnTabSelectionListener listener) {
        // setupWithViewPager stores its own pager listener in this slot, so setting a listener
        // afterwards drops the link from tab clicks to the pager.
        onTabSelectionListener = listener;
    }

    /**
     * 得到页签监听
     */
    public OnTabSelectionListener getOnTabSelectionListener() {
        return this.onTabSelectionListener;
    }

    /**
     * 设置页签监听MGE需求
     */
    public void setOnTabSelectionMgeListener(@Nullable OnTabSelectionListener listener) {
        onTabSelectionMgeListener = listener;
    }

    /**
     * 得到页签监听MGE需求
     */
    public OnTabSelectionListener getOnTabSelectionMgeListener() {
        return this.onTabSelectionMgeListener;
    }

    /**
     * 页签选择监听事件的增强接口，在页签被选中的同时，同时返回是什么原因导致的页签切换。
     *       标记：0 - 未知原因；1 - 点击事件；2 - ViewPager滑动
     */
    public OnTabSelectedExtListener getOnTabSelectionListener2() {
        return onTabSelectionListener2;
    }

    public void setOnTabSelectionListener2(OnTabSelectedExtListener onTabSelectionListener2) {
        this.onTabSelectionListener2 = onTabSelectionListener2;
    }

    /**
     * 设置Tab字体颜色（颜色选择器）
     */
    public void setTabTextColors(@Nullable ColorStateList colors) {
        // A null list makes the rebuilt text views keep their default colors, because bindTab
        // skips setTextColor.
        this.tabTextColors = colors;
        rebuildTabs();
    }

    public ColorStateList getTabTextColors() {
        return this.tabTextColors;
    }

    /**
     * 设置Tab字体的大小
     */
    public void setTabTextSize(int size) {
        this.tabTextSize = size;
        rebuildTabs();
    }

    public int getTabTextSize() {
        return this.tabTextSize;
    }

    /**
     * 设置展开列表的列数
     */
    public void setTabPopupWindowColumnNum(int columnNum) {
        // updatePopupWindow runs first so that visibleTabCount is current before the rebuild
        // decides which tabs stay in the strip. It also creates the window if none exists yet,
        // even outside popup mode.
        this.popupColumnNumber = columnNum;
        updatePopupWindow();
        rebuildTabs();
    }

    public int getTabPopupWidowColumnNum() {
        return this.popupColumnNumber;
    }

    /**
     * 设置展开列表的列宽，只在列数为-1的时候生效
     */
    public void setTabPopupWindowColumnWidth(int columnWidth) {
        // Only has an effect when the column count is -1. The width then sets both the grid column
        // width and the width of each strip tab.
        this.popupColumnWidth = columnWidth;
        updatePopupWindow();
        rebuildTabs();
    }

    public int getTabPopupWidowColumnWidth() {
        return this.popupColumnWidth;
    }

    /**
     * 设置展开列表的行高
     */
    public void setTabPopupWindowRowHeight(int rowHeight) {
        // Grid cells read the row height in getView, and the rebuild refreshes the grid adapter.
        this.popupRowHeight = rowHeight;
        rebuildTabs();
    }

    public int getTabPopupWidowRowHeight() {
        return this.popupRowHeight;
    }

    /**
     * 设置展开列表的高度，为-1时高度自适应内容
     */
    public void setTabPopupWindowHeight(int height) {
        // Read when the toggle button opens the popup. A value of 0 or below -1 leaves the
        // window's previous size.
        this.popupHeight = height;
        rebuildTabs();
    }

    public int getTabPopupWidowHeight() {
        return this.popupHeight;
    }

    /**
     * 设置展开列表的背景
     */
    public void setTabPopupWindowBackgroundDrawable(@Nullable Drawable drawable) {
        this.popupBackground = drawable;
        updatePopupWindow();
        rebuildTabs();
    }

    public Drawable getTabPopupWindowBackgroundDrawable() {
        return this.popupBackground;
    }

    /**
     * 设置标签中图标和文本的布局模式，0：图标在上；1：图标在下；2：图标在左；3：图标在右
     */
    public void setTabIconMode(int mode) {
        // Values outside 0 to 3 make bindTab add no children, so rebuilt tabs show neither text
        // nor icon.
        this.iconMode = mode;
        rebuildTabs();
    }

    public int getTabIconMode() {
        return this.iconMode;
    }

    /**
     * 设置标签中图标和文本的间距
     */
    public void setTabIconInternal(int iconInternal) {
        this.iconPadding = iconInternal;
        rebuildTabs();
    }

    public int getTabIconInternal() {
        return this.iconPadding;
    }

    /**
     * Select the specific item.
     *
     * @param index the specific item index
     */
    public void setSelectedTab(int index) {
        // Uses trigger source 0, the unknown cause, for selection made from code.
        selectTab(index, 0);
    }

    /**
     * Select the sepecific tab.
     */
    public void selectTab(int index, int triggerSource) {
        // Indices out of range, including -1, return before any state, view or listener is
        // touched.
        if((index < 0) || (index >= tabs.size())) {
            return;
        }

        // In fixed and scrollable modes the indicator slides from the previous tab when a valid
        // previous selection exists. Otherwise it jumps straight to the new tab. scrollToTab
        // itself only acts in scrollable mode.
        switch (this.tabMode) {
        case MODE_FIXED:
        case MODE_SCROLLABLE:
            tabStrip.setIndicatorVisible(true);
            if((selectedPosition >= 0) && (selectedPosition < tabStrip.getTabCount())) {
                tabStrip.moveIndicator(selectedPosition, index, indicatorWidth);
                scrollToTab(selectedPosition, index);
            }
            else {
                tabStrip.moveIndicator(index, index, indicatorWidth);
            }
        break;

        case MODE_POPUP:
            // In popup mode an index at or past the strip's child count belongs to a grid-only
            // tab, so the indicator is hidden by transparent paint instead of moved. For example,
            // with 4 strip tabs, selecting 6 hides it. With no prior selection the move is
            // attempted, and moveIndicator rejects indices outside the strip.
            if (index < tabStrip.getTabCount()  || selectedPosition == -1) {
                tabStrip.setIndicatorVisible(true);
                if((selectedPosition >= 0) && (selectedPosition < tabStrip.getTabCount())) {
                    tabStrip.moveIndicator(selectedPosition, index, indicatorWidth);
                    scrollToTab(selectedPosition, index);
                }
                else {
                    tabStrip.moveIndicator(index, index, indicatorWidth);
                }
            }
            else {
                tabStrip.setIndicatorVisible(false);
            }
            break;
        }

        // Every tab view and custom view gets a selected flag from this comparison, so the old
        // selection is cleared without being tracked separately.
        selectedPosition = index;

        for (int i = 0; i < tabs.size(); i++) {
            if (tabs.get(i).getTabView() != null) {
                tabs.get(i).getTabView().setSelected(i == selectedPosition);
            }

            if (tabs.get(i).getCustomView() != null) {
                tabs.get(i).getCustomView().setSelected(i == selectedPosition);
            }
        }

        // Refreshes the grid so popup cells rebuild with the new selected state.
        tabStrip.notifyPopupAdapter();

        // Listeners fire even when the index equals the current selection.
        if (onTabSelectionListener != null) {
            onTabSelectionListener.onTabSelected(tabs.get(index), index);
        }

        if (onTabSelectionListener2 != null) {
            onTabSelectionListener2.onTabSelected(tabs.get(index), index, triggerSource);
        }

        if (onTabSelectionMgeListener != null) {
            onTabSelectionMgeListener.onTabSelected(tabs.get(index), index);
        }
    }

    /**
     * 得到当前选择的Tab标签
     * @return 当前选择的Tab标签，如果不存在则返回null
     */
    public Tab getSelectedTab() {
        if((selectedPosition < 0) || (selectedPosition >= tabs.size())) {
            return null;
        }

        return tabs.get(selectedPosition);
    }

    /**
     * Return the currently selected tab position, or 0 if does not exist.
     */
    public int getSelectedTabPosition() {
        // Returns 0 both for tab 0 and for no selection, so this value cannot tell the two apart.
        return ((selectedPosition < 0) || (selectedPosition >= tabs.size())) ? 0 : selectedPosition;
    }

    /**
     * Call the function to add support for ViewPager.
     *
     * Note: You can not call {@link #setOnTabSelectionListener(OnTabSelectionListener)} with this call.
     * the method will address the tab selection listener.
     *
     */
    public void setupWithViewPager(@NonNull ViewPager viewPager) {
        // A pager without an adapter is left unlinked, and no listener is added to either side.
        if (viewPager.getAdapter() == null) {
            return;
        }

        // Now we'll add a page change listener which forwards the event to us
        viewPager.addOnPageChangeListener(new ViewPagerPageChangeListener(this));
        // Tab selections set the pager's page. In the other direction, the page listener only
        // calls selectTab after a user drag settles, with source 2.
        setOnTabSelectionListener(new ViewPagerSelectionListener(viewPager));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The scroll view measures first. Fixed and popup modes then remeasure the strip at
        // exactly the layout width with the incoming spec mode. Scrollable mode keeps the
        // wrap-content measurement so the strip can be wider than the view.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int specMode = MeasureSpec.getMode(widthMeasureSpec);
        int layoutWidth = getMeasuredWidth();

        switch (tabMode) {
        case MODE_FIXED:
            int widthSpec = MeasureSpec.makeMeasureSpec(layoutWidth, specMode);
            tabStrip.measure(widthSpec, heightMeasureSpec);
            break;

        case MODE_SCROLLABLE:
            break;

        case MODE_POPUP:
            widthSpec = MeasureSpec.makeMeasureSpec(layoutWidth, specMode);
            tabStrip.measure(widthSpec, heightMeasureSpec);

            // With automatic columns, a width change that alters the tabs per row triggers a
            // rebuild and reselection, for example 1080 / 270 = 4 becoming 1440 / 270 = 5. The
            // reselection fires the listeners again with source 0. When nothing was selected,
            // selectTab ignores -1.
            if ((popupColumnNumber == -1) && ((getMeasuredWidth() / popupColumnWidth) != visibleTabCount)) {
                visibleTabCount = getMeasuredWidth() / popupColumnWidth;
                rebuildTabs();
                selectTab(selectedPosition, 0);
            }
            break;
        }
    }

    /**
     * 添加新的页签
     */
    private void addTabToStrip(@Nullable Tab tab, int position) {
        // In popup mode, tabs at or past visibleTabCount get no strip view; the grid adapter
        // builds theirs instead.
        switch (tabMode) {
        case MODE_FIXED:
        case MODE_SCROLLABLE:
            bindTabView(tab);
            break;

        case MODE_POPUP:
            if (position < visibleTabCount) {
                bindTabView(tab);
            }
            break;
        }
    }

    private void bindTabView(@Nullable final Tab tab) {
        // A custom view is added as it is, and the tab's generated view reference is dropped. The
        // indicator code then treats it as a non-TabView2 child.
        if (tab.customView != null) {
            if (tab.getTabView() != null) {
                tab.setTabView(null);
            }

            // The click handler looks up the tab's current index at click time instead of
            // capturing one. A tab no longer in the list gives -1, which selectTab ignores.
            tab.customView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectTab(tabs.indexOf(tab), 1);
                }
            });

            tabStrip.addTab(tab.customView, createTabLayoutParams(tab));
        }
        else {
            if (tab.getTabView() != null) {
                tab.setTabView(null);
            }

            // A new TabView2 is made on every bind, so a rebuild picks up the current text, icon,
            // colors, padding and icon mode.
            TabView2 tabView = new TabView2(getContext());

            tabView.bindTab(tab.text, tab.icon);

            tabView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectTab(tabs.indexOf(tab), 1);
                }
            });

            // The tab keeps its strip view so that selectTab and setIndicatorWidth can reach it.
            tab.setTabView(tabView);

            tabStrip.addTab(tabView, createTabLayoutParams(tab));
        }
    }

    /**
     * 创建Tab标签的布局参数
     */
    private LinearLayout.LayoutParams createTabLayoutParams(Tab tab) {
        // Height always fills the strip; only width and weight vary by mode.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);

        switch (tabMode) {
        case MODE_FIXED:
            // Fixed mode shares the width by weight, treating a weight of zero or less as 1. For
            // example, weights 2, 1 and 1 give one half, one quarter and one quarter.
            if (tab.getWeight() > 0) {
                params.width = 0;
                params.weight = tab.getWeight();
            }
            else {
                params.width = 0;
                params.weight = 1;
            }
            break;

        case MODE_SCROLLABLE:
            // Scrollable mode uses the tab's own width when it is positive, otherwise the
            // layout-wide tabWidth.
            if (tab.getWidth2() > 0) {
                params.width = tab.getWidth2();
                params.weight = 0;
            }
            else {
                params.width = tabWidth;
                params.weight = 0;
            }
            break;

        case MODE_POPUP:
            // Popup mode uses the column width for automatic columns, or equal weights for a fixed
            // count. Any other column value keeps the wrap_content width.
            if (popupColumnNumber == -1) {
                params.width = popupColumnWidth;
                params.weight = 0;
            }
            else if (popupColumnNumber > 0) {
                params.width = 0;
                params.weight = 1;
            }
            break;
        }

        return params;
    }

    /**
     * 重新构建所有标签，实际需要为已添加的标签应用新属性
     */
    private void rebuildTabs() {
        if(tabs != null) {
            // Copies the list first, because clearTabs empties the same list that setTabs would
            // read. Feeding the copy back recreates every view with the current settings.
            ArrayList<Tab> backupTabs = new ArrayList<>();
            backupTabs.addAll(tabs);
            this.clearTabs();
            this.setTabs(backupTabs);
            backupTabs.clear();
        }
    }

    /**
     * 滚动到对应的Tab标签
     */
    private void scrollToTab(int from, int to){
        // Only scrollable mode scrolls, and only when the selection actually changes.
        if (tabMode != MODE_SCROLLABLE || (from == to)) {
            return;
        }

        View fromTabView = tabStrip.tabContainer.getChildAt(from);
        View toTabView = tabStrip.tabContainer.getChildAt(to);
        int fromTabWidth = (fromTabView != null) ? fromTabView.getWidth() : 0;
        int toTabWidth = (toTabView != null) ? toTabView.getWidth() : 0;

        int[] fromTabPos = new int[2];
        int[] toTabPos = new int[2];
        int[] layoutPos = new int[2];

        // Screen positions compare the target tab with the visible window of this view.
        fromTabView.getLocationOnScreen(fromTabPos);
        toTabView.getLocationOnScreen(toTabPos);
        this.getLocationOnScreen(layoutPos);

        // When the target starts left of the window or ends past its right edge, the view scrolls
        // by the gap between the two tabs' left edges. For example, moving from a tab at 100 to
        // one at 700 scrolls right by 600 px.
        if ((layoutPos[0] > toTabPos[0]) || (((layoutPos[0] + this.getWidth()) < (toTabPos[0] + toTabWidth)))) {
            this.scrollBy(toTabView.getLeft() - fromTabView.getLeft(), 0);
        }
    }

    /**
     * 标签页
     */
    private class TabView2 extends LinearLayout {

        /**
         * bindTab creates each of these only when needed. Each stays null when the tab has no text
         * or no icon.
         */
        private TextView   textView;     // optional
        private ImageView  iconView;     // optional

        private TabView2(Context context) {
            super(context);

            // Horizontal padding is read once from the layout's tab padding when the view is
            // built.
            setPadding(tabPaddingLeft, 0, tabPaddingRight, 0);
        }

        /**
         * 设置标签页被选中时的处理：
         * 将文本和图标置成selected状态
         */
        @Override
        public void setSelected(boolean selected) {
            // Only the text and icon receive the state. super is not called, so the container's
            // own selected state is left as it is.
            if (textView != null) {
                textView.setSelected(selected);
            }

            if (iconView != null) {
                iconView.setSelected(selected);
            }
        }

        /**
         * Also runs on recycled grid cells. Existing children are updated or hidden rather than
         * removed, and a child is only added when it is not already present.
         */
        void bindTab(CharSequence text, Drawable icon) {
            setGravity(Gravity.CENTER);

            if (!TextUtils.isEmpty(text)) {
                if (textView == null) {
                    textView = new TextView(getContext());

                    textView.setSingleLine(true);
                    textView.setEllipsize(TextUtils.TruncateAt.END);
                    textView.setId(UUID.randomUUID().hashCode());
                    textView.setGravity(Gravity.CENTER);
                }

                textView.setText(text);
                textView.setVisibility(VISIBLE);
            } else if (textView != null) {
                textView.setVisibility(GONE);
            }

            if (icon != null) {
                if (iconView == null) {
                    iconView = new ImageView(getContext());
                }

                iconView.setImageDrawable(icon);
                iconView.setScaleType(ImageView.ScaleType.CENTER);
                iconView.setVisibility(VISIBLE);
            } else if (iconView != null) {
                iconView.setVisibility(GONE);
            }

            // Each tab gets its own drawable from the constant state when one exists, so state
            // changes on one tab do not show on another that shares the background.
            if (tabBackground != null) {
                Drawable.ConstantState backgroundState = tabBackground.getConstantState();
                setBackgroundDrawable(backgroundState != null ? backgroundState.newDrawable() : tabBackground);
            }

            if((textView != null) && (tabTextColors != null)) {
                textView.setTextColor(tabTextColors);
            }

            LayoutParams textParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            LayoutParams iconParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            // The case order sets child order only when a child is first added. A reused view
            // keeps its earlier order and margins.
            switch (iconMode) {
                case ICON_MODE_TOP:
                    setOrientation(LinearLayout.VERTICAL);
                    if (iconView != null && indexOfChild(iconView) < 0) {
                        // iconPadding becomes the icon's margin on the side that faces the text.
                        iconParams.setMargins(0, 0, 0, iconPadding);

                        addView(iconView, iconParams);
                    }

                    if (textView != null && indexOfChild(textView) < 0) {
                        addView(textView, textParams);
                    }
                    break;
                case ICON_MODE_BOTTOM:
                    setOrientation(LinearLayout.VERTICAL);
                    if (textView != null && indexOfChild(textView) < 0) {
                        addView(textView, textParams);
                    }

                    if (iconView != null && indexOfChild(iconView) < 0) {
                        iconParams.setMargins(0, iconPadding, 0, 0);
                        addView(iconView, iconParams);
                    }
                    break;
                case ICON_MODE_LEFT:
                    setOrientation(LinearLayout.HORIZONTAL);
                    if (iconView != null && indexOfChild(iconView) < 0) {
                        iconParams.setMargins(0, 0, iconPadding, 0);

                        addView(iconView, iconParams);
                    }

                    if (textView != null && indexOfChild(textView) < 0) {
                        addView(textView, textParams);
                    }
                    break;
                case ICON_MODE_RIGHT:
                    setOrientation(LinearLayout.HORIZONTAL);
                    if (textView != null && indexOfChild(textView) < 0) {
                        addView(textView, textParams);
                    }

                    if (iconView != null && indexOfChild(iconView) < 0) {
                        iconParams.setMargins(iconPadding, 0, 0, 0);

                        addView(iconView, iconParams);
                    }
                    break;
            }
        }

        /**
         * Uses laid-out widths, so it returns 0 before the first layout. It returns the wider of
         * text and icon, not their sum, even in the side-by-side icon modes.
         */
        public int getContentWidth() {
            int textContentWidth = textView == null ? 0 : textView.getWidth();
            int imageContentWidth = iconView == null ? 0 : iconView.getWidth();

            return Math.max(textContentWidth, imageContentWidth);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);

            // Measures normally first. It returns early when neither limit is set or when a
            // positive minimum exceeds a positive maximum.
            if (((tabMinWidth <= 0) && (tabMaxWidth <= 0)) || ((tabMinWidth > 0) && (tabMaxWidth > 0) && (tabMinWidth > tabMaxWidth))) {
                return;
            }

            int mw = getMeasuredWidth();
            int specMode = MeasureSpec.getMode(widthMeasureSpec);

            // Clamps the natural width into the limits. For example, with a minimum of 100 and a
            // maximum of 200, 80 becomes 100 and 260 becomes 200.
            if (tabMinWidth > 0 && mw < tabMinWidth) {
                mw = tabMinWidth;
            }

            if (tabMaxWidth > 0 && mw > tabMaxWidth) {
                mw = tabMaxWidth;
            }

            if (mw <= 0) {
                return;
            }

            // Text limits let the label ellipsize within the tab. With a side icon the icon's
            // measured width is subtracted, so a maximum of 200 with a 40 px icon lets the text
            // take 160 px.
            switch (iconMode) {
                case ICON_MODE_TOP:
                case ICON_MODE_BOTTOM:
                    if (textView != null) {
                        if (tabMaxWidth > 0) {
                            textView.setMaxWidth(tabMaxWidth);
                        }

                        if (tabMinWidth > 0) {
                            textView.setMinWidth(tabMinWidth);
                        }
                    }
                    break;
                case ICON_MODE_LEFT:
                case ICON_MODE_RIGHT:
                    if (textView != null) {
                        if (iconView != null && iconView.getMeasuredWidth() > 0) {
                            if (tabMaxWidth > 0) {
                                textView.setMaxWidth(tabMaxWidth - iconView.getMeasuredWidth());
                            }

                            if (tabMinWidth > 0) {
                                textView.setMinWidth(tabMinWidth - iconView.getMeasuredWidth());
                            }
                        }
                        else {
                            if (tabMaxWidth > 0) {
                                textView.setMaxWidth(tabMaxWidth);
                            }

                            if (tabMinWidth > 0) {
                                textView.setMinWidth(tabMinWidth);
                            }
                        }
                    }
                    break;
            }

            // Measures again with the clamped width and the original spec mode, so the children
            // lay out inside it.
            super.onMeasure(MeasureSpec.makeMeasureSpec(mw, specMode), heightMeasureSpec);
        }
    }

    /**
     * A horizontal row that holds the tab container, which takes all spare width by weight, plus a
     * trailing toggle button in popup mode. It paints the sliding indicator and the bottom line
     * over its children.
     */
    private class TabIndicatorLayout extends LinearLayout {
        private final Paint linePaint;
        private final Paint bottomLinePaint;
        private ImageView toggleButton;
        private boolean popupShown;
        /**
         * Edges of the indicator at the source tab (cur) and the target tab (next), taken from the
         * child views' getLeft and getRight inside the tab container.
         */
        private int curLeft;
        private int nextLeft;
        private int curRight;
        private int nextRight;
        /**
         * The edges drawn last, starting at -1; the bottom line is split at them.
         */
        private int indicatorLeft = -1;
        private int indicatorRight = -1;
        private int fromPosition;
        private int toPosition;
        private View fromView;
        private View toView;
        private ValueAnimator indicatorAnimator;
        private float animationFraction;    // 标识动画完成的百分比
        private int indicatorWidthValue;    // 指示器的宽度，-2表示填充整个Tab标签，-1表示跟文本内容的宽度一致

        private LinearLayout tabContainer;

        TabIndicatorLayout(Context context) {
            super(context);

            // A LinearLayout without a background otherwise skips its own drawing, which would
            // hide the indicator and the bottom line.
            setWillNotDraw(false);

            setOrientation(HORIZONTAL);
            setGravity(Gravity.CENTER_VERTICAL);

            linePaint = new Paint();
            linePaint.setColor(indicatorColor);
            linePaint.setStrokeWidth(indicatorHeight);

            bottomLinePaint = new Paint();
            bottomLinePaint.setColor(bottomLineColor);
            bottomLinePaint.setStrokeWidth(bottomLineHeight);

            tabContainer = new LinearLayout(context);
            // When the popup already exists, this replaces updatePopupWindow's dismiss listener
            // with one that resets this strip's toggle state directly.
            if (popupWindow != null) {
                popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        popupShown = false;
                        if (toggleButton != null) {
                            toggleButton.setImageDrawable(android.support.v4.content.ContextCompat.getDrawable(getContext(), R.drawable.commonui_pop_btn_hide));
                        }
                    }
                });
            }

            // Zero width with weight 1 lets the container take whatever space the toggle button
            // leaves.
            LayoutParams params = new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
            params.weight = 1;
            addView(tabContainer, params);
        }

        int getTabCount() {
            return tabContainer.getChildCount();
        }

        void addTab(@Nullable View tabView, @Nullable LinearLayout.LayoutParams layoutParams) {
            tabContainer.addView(tabView, layoutParams);
        }

        void notifyPopupAdapter() {
            // Does nothing until a popup window exists.
            if (popupWindow != null) {
                popupWindow.refreshGrid();
            }
        }

        void clearTabs() {
            tabContainer.removeAllViews();
        }

        void setToggleVisible(boolean visible) {
            // The button is created on first need and from then on only shown or hidden.
            if (visible) {
                if (toggleButton == null) {
                    createToggleButton();
                }

                toggleButton.setVisibility(VISIBLE);
            } else {
                if (toggleButton != null) {
                    toggleButton.setVisibility(GONE);
                }
            }
        }

        void createToggleButton() {
            toggleButton = new ImageView(getContext());
            // The padding and the margin below are raw px values.
            toggleButton.setPadding(12, 12, 12, 12);
            toggleButton.setImageDrawable(android.support.v4.content.ContextCompat.getDrawable(getContext(), R.drawable.commonui_pop_btn_hide));
            toggleButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The popupShown flag, not isShowing, picks the action. The dismiss listener
                    // clears the flag when the window closes in any other way, such as a cell
                    // click.
                    if (popupShown) {
                        popupShown = false;
                        toggleButton.setImageDrawable(android.support.v4.content.ContextCompat.getDrawable(getContext(), R.drawable.commonui_pop_btn_hide));
                        if (popupWindow != null && popupWindow.isShowing()) {
                            popupWindow.dismiss();
                        }
                    } else {
                        popupShown = true;
                        toggleButton.setImageDrawable(android.support.v4.content.ContextCompat.getDrawable(getContext(), R.drawable.commonui_pop_btn_show));
                        if (popupWindow != null && !popupWindow.isShowing()) {
                            // The width matches the whole tab layout. The height is wrap content
                            // for -1, or the fixed popupHeight when it is positive.
                            if (popupHeight == -1) {
                                popupWindow.setWidth(MtTabLayout.this.getWidth());
                                popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                            }
                            else if (popupHeight > 0) {
                                popupWindow.setWidth(MtTabLayout.this.getWidth());
                                popupWindow.setHeight(popupHeight);
                            }
                            // The window drops down below this strip, and the grid is then
                            // refreshed so it shows the current tabs and selection.
                            popupWindow.showAsDropDown(TabIndicatorLayout.this);
                            popupWindow.refreshGrid();
                        }
                    }
                }
            });

            LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, 0, 6, 0);
            // Added after the tab container, so it sits at the right end of the row.
            addView(toggleButton, params);
        }

        void setIndicatorVisible(boolean visible) {
            // Showing restores the outer indicatorColor. Hiding paints with color 0, which is
            // fully transparent, so draw still computes and records the edges.
            if (visible) {
                linePaint.setColor(indicatorColor);
                ViewCompat.postInvalidateOnAnimation(this);
            } else {
                linePaint.setColor(0);
                ViewCompat.postInvalidateOnAnimation(this);
            }
        }

        /**
         * The argument is unused. draw reads the outer indicatorMode field, so this only schedules
         * a redraw.
         */
        void setIndicatorMode(int indicatorMode) {
            ViewCompat.postInvalidateOnAnimation(this);
        }

        void setIndicatorColor(@ColorInt int color) {
            linePaint.setColor(color);
            ViewCompat.postInvalidateOnAnimation(this);
        }

        void setIndicatorHeight(int indicatorHeight) {
            linePaint.setStrokeWidth(indicatorHeight);
            ViewCompat.postInvalidateOnAnimation(this);
        }

        void setIndicatorWidth(int width) {
            // -2 stores the selected TabView2's current full width and -1 stores its content
            // width, both as px. For example, a selected tab 180 px wide stores 180, which draw
            // then treats as a fixed width. Zero and other negative values keep the old width.
            switch (width) {
                case ViewGroup.LayoutParams.WRAP_CONTENT:
                    if (selectedPosition >= 0 && selectedPosition < tabs.size() && tabs.get(selectedPosition).getTabView() != null) {
                        indicatorWidthValue = tabs.get(selectedPosition).getTabView().getWidth();
                    }
                    break;
                case ViewGroup.LayoutParams.MATCH_PARENT:
                    if (selectedPosition >= 0 && selectedPosition < tabs.size() && tabs.get(selectedPosition).getTabView() != null) {
                        indicatorWidthValue = tabs.get(selectedPosition).getTabView().getContentWidth();
                    }
                    break;
                default:
                    if (width > 0) {
                        indicatorWidthValue = width;
                    }
                    break;
            }

            updateIndicator();
        }

        private void initAnimator() {
            // One 300 ms animator from 0 to 1 is reused for every move. Each frame stores the
            // fraction and schedules a redraw.
            indicatorAnimator = new ValueAnimator();
            indicatorAnimator.setFloatValues(0.0f, 1.0f);
            indicatorAnimator.setDuration(300);
            indicatorAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    animationFraction = animation.getAnimatedFraction();
                    ViewCompat.postInvalidateOnAnimation(TabIndicatorLayout.this);
                }
            });
            indicatorAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // When the slide ends the source becomes the target, so later draws place the
                    // indicator straight on the selected tab.
                    fromPosition = toPosition;
                }
            });
        }

        void moveIndicator(int from, int to, int width) {
            // Both indices must be strip children, so grid-only tabs in popup mode are rejected
            // here.
            if (from < 0
                    || from >= tabContainer.getChildCount()
                    || to < 0
                    || to >= tabContainer.getChildCount()) {
                return;
            }

            if (indicatorAnimator == null) {
                initAnimator();
            }

            // A running slide is ended first, which jumps it to its end state before the new
            // source and target are set.
            if (indicatorAnimator != null && indicatorAnimator.isRunning()) {
                indicatorAnimator.end();
            }

            if (indicatorAnimator != null && !indicatorAnimator.isRunning()) {
                fromPosition = from;
                toPosition = to;
                // The raw width setting replaces any px value stored earlier by setIndicatorWidth.
                indicatorWidthValue = width;
                updateIndicator();
            }
        }

        private void updateIndicator() {
            // Also runs after every layout, so positions are checked against the current child
            // count.
            if (fromPosition < 0
                    || fromPosition >= tabContainer.getChildCount()
                    || toPosition < 0
                    || toPosition >= tabContainer.getChildCount()) {
                return;
            }

            if (indicatorAnimator == null) {
                initAnimator();
            }

            if (indicatorAnimator != null && indicatorAnimator.isRunning()) {
                indicatorAnimator.end();
            }

            if (indicatorAnimator != null && !indicatorAnimator.isRunning()) {
                // Caches the two views for draw. Equal positions draw at once without animating.
                fromView = tabContainer.getChildAt(fromPosition);
                toView = tabContainer.getChildAt(toPosition);
                // A layout pass during a slide ends it. The end listener then makes fromPosition
                // equal toPosition, so no new slide starts.
                if (fromPosition != toPosition) {
                    indicatorAnimator.start();
                }
            }
        }

        @Override
        public void draw(Canvas canvas) {
            // Children draw first, so the indicator and the bottom line paint over them.
            super.draw(canvas);

            if (indicatorVisible) {
                int indicatorCurWidth = 0;
                int indicatorNextWidth = 0;
                // Between two generated tabs, -2 spans the whole tab, -1 the wider of text and
                // icon, and a positive value a fixed width. When exactly one side is a TabView2,
                // both ends use indicatorWidthValue. Between two other views, each tab's own
                // positive indicator width is used, otherwise that view's width.
                if (fromView instanceof TabView2 && toView instanceof TabView2) {
                    switch (indicatorWidthValue) {
                        case ViewGroup.LayoutParams.WRAP_CONTENT:
                            indicatorCurWidth = fromView != null ? fromView.getWidth() : 0;
                            indicatorNextWidth = toView != null ? toView.getWidth() : 0;
                            break;
                        case ViewGroup.LayoutParams.MATCH_PARENT:
                            indicatorCurWidth = fromView != null ? ((TabView2) fromView).getContentWidth() : 0;
                            indicatorNextWidth = toView != null ? ((TabView2) toView).getContentWidth() : 0;
                            break;
                        default:
                            if (indicatorWidthValue > 0) {
                                indicatorCurWidth = indicatorWidthValue;
                                indicatorNextWidth = indicatorWidthValue;
                            }
                            break;
                    }
                }
                else if ((fromView instanceof TabView2) || (toView instanceof TabView2)) {
                    indicatorCurWidth = indicatorWidthValue;
                    indicatorNextWidth = indicatorWidthValue;
                }
                else {
                    if (fromPosition >= 0 && fromPosition < tabs.size() && tabs.get(fromPosition).getIndicatorWidth() > 0) {
                        indicatorCurWidth = tabs.get(fromPosition).getIndicatorWidth();
                    }
                    else {
                        indicatorCurWidth = fromView == null ? 0 : fromView.getWidth();
                    }

                    if (toPosition >= 0 && toPosition < tabs.size() && tabs.get(toPosition).getIndicatorWidth() > 0) {
                        indicatorNextWidth = tabs.get(toPosition).getIndicatorWidth();
                    }
                    else {
                        indicatorNextWidth = toView == null ? 0 : toView.getWidth();
                    }
                }

                if (fromView != null) {
                    // A view wider than the indicator centers it, so a 200 px tab at left 0 with a
                    // 120 px indicator gives edges 40 and 160. Otherwise the indicator spans the
                    // full view.
                    if (fromView.getWidth() > indicatorCurWidth) {
                        curLeft = fromView.getLeft() + (fromView.getWidth() - indicatorCurWidth) / 2;
                        curRight = fromView.getRight() - (fromView.getWidth() - indicatorCurWidth) / 2;
                    }
                    else {
                        curLeft = fromView.getLeft();
                        curRight = fromView.getRight();
                    }
                }

                if (toView != null) {
                    if (toView.getWidth() > indicatorNextWidth) {
                        nextLeft = toView.getLeft() + (toView.getWidth() - indicatorNextWidth) / 2;
                        nextRight = toView.getRight() - (toView.getWidth() - indicatorNextWidth) / 2;
                    }
                    else {
                        nextLeft = toView.getLeft();
                        nextRight = toView.getRight();
                    }
                }

                // Both edges move by the fraction of their distance. For example, edges 40 to 160
                // sliding to 240 to 360 draw at 140 to 260 when the fraction is 0.5. Direction
                // comes from comparing positions, not edges.
                int currentLeftMove = (int) (Math.abs(curLeft - nextLeft) * animationFraction);
                int currentRightMove = (int) (Math.abs(curRight - nextRight) * animationFraction);

                int left = 0;
                int right = 0;
                if (toPosition > fromPosition) {
                    left = curLeft + currentLeftMove;
                    right = curRight + currentRightMove;
                } else if (toPosition < fromPosition) {
                    left = curLeft - currentLeftMove;
                    right = curRight - currentRightMove;
                } else {
                    // Equal positions, including after a finished slide, draw straight at the
                    // target edges.
                    left = nextLeft;
                    right = nextRight;
                }

                indicatorLeft = left;
                indicatorRight = right;

                // Nothing is drawn until the edges form a non-empty span starting at zero or more.
                if (indicatorLeft >= 0 && indicatorRight > indicatorLeft) {
                    float y = getHeight() - indicatorHeight;

                    switch ((indicatorMode)) {
                        case INDICATOR_MODE_BOTTOM:
                            y = getHeight() - indicatorHeight;
                            break;
                        case INDICATOR_MODE_TOP:
                            // Top mode uses getTop, this view's offset inside its parent.
                            y = getTop();
                            break;
                    }

                    canvas.drawRect(indicatorLeft, y, indicatorRight, y + indicatorHeight, linePaint);
                }
            }

            // 底部基线，只绘制没有指示器的部分
            if (bottomLineVisible) {
                // The bottom line is split around the indicator into one piece on its left and
                // one on its right; with the indicator hidden it is drawn whole.
                if (indicatorVisible) {
                    // getLeft, getRight and getBottom give this view's position in its parent, not
                    // local coordinates.
                    canvas.drawRect(getLeft(), getBottom() - bottomLineHeight, indicatorLeft, getBottom(), bottomLinePaint);
                    canvas.drawRect(indicatorRight, getBottom() - bottomLineHeight, getRight(), getBottom(), bottomLinePaint);
                } else {
                    canvas.drawRect(getLeft(), getBottom() - bottomLineHeight, getRight(), getBottom(), bottomLinePaint);
                }
            }
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            super.onLayout(changed, l, t, r, b);

            // Runs after layout so the indicator uses the new child bounds, for example after a
            // rebuild or a size change.
            updateIndicator();
        }
    }

    /**
     * A dropdown that shows, in a GridView, the tabs that do not fit in the strip. It is neither
     * focusable nor outside-touchable.
     */
    private class TabPopupWindow extends PopupWindow {

        private GridView gridView;
        private TabGridAdapter gridAdapter;

        private TabPopupWindow(Context context) {
            gridView = new GridView(context);
            setFocusable(false);
            setOutsideTouchable(false);

            gridAdapter = new TabGridAdapter();
            gridView.setAdapter(gridAdapter);

            setContentView(gridView);

            // At construction this scrolls the grid to the selected cell when the selection is a
            // grid tab. For example, tab 6 with 4 tabs in the strip is cell 2.
            if((selectedPosition - visibleTabCount) >= 0) {
                gridView.setSelection(selectedPosition - visibleTabCount);
            }
        }

        void refreshGrid() {
            if (gridAdapter != null) {
                gridAdapter.notifyDataSetChanged();
            }
        }

        void setColumnNum(int columnNum) {
            // -1 is GridView's auto-fit, which fills each row with columns of the width given to
            // setColumnWidth.
            gridView.setNumColumns(columnNum);
        }

        void setColumnWidth(int columnWidth) {
            gridView.setColumnWidth(columnWidth);
        }

        void setPopupBackground(@Nullable Drawable drawable) {
            setBackgroundDrawable(drawable);
        }

        private class TabGridAdapter extends BaseAdapter {

            @Override
            public int getCount() {
                // The grid holds every tab after the first visibleTabCount, and nothing outside
                // popup mode. For example, 10 tabs with 4 in the strip give 6 cells.
                if (tabs == null || tabs.size() < visibleTabCount || tabMode != MODE_POPUP) {
                    return 0;
                } else {
                    return tabs.size() - visibleTabCount;
                }
            }

            @Override
            public Object getItem(int position) {
                final int index = (int) getItemId(position);

                return (index >= 0 && index < tabs.size()) ? tabs.get(index) : null;
            }

            @Override
            public long getItemId(int position) {
                // Item ids are list indices, so cell 0 maps to tab visibleTabCount.
                return visibleTabCount + position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                boolean selected = getItemId(position) == selectedPosition;

                final int finalPosition = position;
                Tab tab = (Tab) getItem(position);
                if (tab == null) {
                    return null;
                }

                // Grid tabs have no strip view, so the reference is cleared. selectTab then
                // reaches these cells only through the adapter refresh.
                tab.setTabView(null);

                TabView2 tabView = null;

                // Recycled cells are reused through bindTab, which updates their existing
                // children.
                if (convertView == null) {
                    tabView = new TabView2(getContext());
                }
                else {
                    tabView = (TabView2) convertView;
                }

                tabView.bindTab(tab.getText(), tab.getIcon());
                tabView.setSelected(selected);

                AbsListView.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // Every cell is exactly popupRowHeight tall.
                params.height = popupRowHeight;
                tabView.setLayoutParams(params);
                tabView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Selects the mapped tab with click source 1, moves the grid to the
                        // clicked cell and closes the window. Closing fires the dismiss listener,
                        // which resets the toggle button.
                        selectTab((int)getItemId(finalPosition), 1);
                        gridView.requestFocus();
                        gridView.setSelection(finalPosition);
                        dismiss();
                    }
                });

                return tabView;
            }
        }
    }

    /*********************************************************************************************************
     * 标签页接口
     *********************************************************************************************************/
    public interface OnTabSelectionListener {
        /**
         *page是当前被选中的Tab, position分别是选中的TAG
         */
        void onTabSelected(Tab page, int position);
    }

    /**
     * 页签选择监听事件的增强接口，在页签被选中的同时，同时返回是什么原因导致的页签切换。
     * 标记：0 - 未知原因；1 - 点击事件；2 - ViewPager滑动
     */
    public interface OnTabSelectedExtListener {
        /**
         *page是当前被选中的Tab, position分别是选中的TAG， triggerSource表示页签切换的原因
         */
        void onTabSelected(Tab page, int position, int triggerSource);
    }

    /*********************************************************************************************************
     * ViewPager的支持
     *********************************************************************************************************/
    public static class ViewPagerPageChangeListener implements ViewPager.OnPageChangeListener {
        /**
         * The last two scroll states. A page counts as chosen by the user only when a drag gave
         * way to settling.
         */
        private int previousScrollState;
        private int scrollState;
        private int pendingPosition = -1;
        /**
         * Held weakly, so the pager's listener list does not keep the tab layout reachable.
         */
        private final WeakReference<MtTabLayout> layoutRef;

        public ViewPagerPageChangeListener(MtTabLayout layout) {
            layoutRef = new WeakReference<>(layout);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // empty.
        }

        @Override
        public void onPageSelected(int position) {
            if (layoutRef == null || layoutRef.get() == null) {
                return;
            }

            MtTabLayout layout = layoutRef.get();

            // Page changes made from code without a preceding drag do not match this pair, so
            // selectTab is not called for them.
            if (previousScrollState == ViewPager.SCROLL_STATE_DRAGGING
                    && scrollState == ViewPager.SCROLL_STATE_SETTLING) {
                layout.selectTab(position, 2);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // Shifts the states so the pair always describes the latest transition, for example
            // DRAGGING followed by SETTLING.
            previousScrollState = scrollState;
            scrollState = state;
        }
    }

    public static class ViewPagerSelectionListener implements OnTabSelectionListener {
        /**
         * Held weakly, so the tab layout's listener does not keep the pager reachable.
         */
        private final WeakReference<ViewPager> pagerRef;

        public ViewPagerSelectionListener(ViewPager pager) {
            pagerRef = new WeakReference<>(pager);
        }

        @Override
        public void onTabSelected(Tab page, int position) {
            // Does nothing once the pager has been collected.
            if (pagerRef == null || pagerRef.get() == null) {
                return;
            }

            pagerRef.get().setCurrentItem(position);
        }
    }

    /*********************************************************************************************************
     * 标签页(内部类)
     *********************************************************************************************************/

    public static class Tab {
        private CharSequence text;           // the text
        private Drawable icon;               // the icon
        /**
         * Set by bindTabView, and cleared for custom-view tabs and grid cells.
         */
        private TabView2 tabView;            // the tab view holding the two views above
        /**
         * Read through getWidth2. It is only used in scrollable mode, and only when positive.
         */
        private int width;                   // custom width
        private int indicatorWidth;          // indicator的宽度，小于等于0表示填充整个Tab标签
        /**
         * Only used in fixed mode, where zero or less counts as 1.
         */
        private float weight;                // custom width's weight
        private View customView;             // the custom view, if not null, is used instead of the text and icon

        public CharSequence getText() {
            return this.text;
        }

        public Drawable getIcon() {
            return this.icon;
        }

        public int getWidth2() {
            return this.width;
        }

        public float getWeight() {
            return this.weight;
        }

        public View getCustomView() {
            return this.customView;
        }

        /**
         * Only read by draw when neither strip neighbor is a TabView2.
         */
        public int getIndicatorWidth() {
            return indicatorWidth;
        }

        private void setTabView(@Nullable TabView2 tabView) {
            this.tabView = tabView;
        }

        private TabView2 getTabView() {
            return tabView;
        }
    }
}
