/*
 * Holds the settings for a row of tab titles: spacing, padding, height, slide-bar wrapping, the
 * title texts, and the normal and selected size, typeface and color. Every setter returns the same
 * instance so calls can be chained, and each getter returns the value last set. Fields never set
 * keep Java defaults: zero, false, or null for the list and colors.
 */
package com.dianping.picassomodule.widget.tab;

import java.util.List;

public class TabTitleInfo {
    private int gap;//title之间间隙
    private int paddingLeft;
    private int paddingRight;
    private int tabHeight;
    private boolean slideBarWrapTitle;
    /**
     * Kept as the caller's list reference, so later changes to that list show through getTitles.
     */
    private List<String> titles;
    private int titleSize;
    private int selectedTitleSize;
    /**
     * Typeface values are plain ints, stored without any range check.
     */
    private int typeface;
    private int selectedTypeFace;
    /**
     * Stored as given; nothing here parses or validates the color strings.
     */
    private String titleColor;
    private String selectedTitleColor;

    public TabTitleInfo setGap(int gap) {
        this.gap = gap;
        return this;
    }

    public TabTitleInfo setPaddingLeft(int paddingLeft) {
        this.paddingLeft = paddingLeft;
        return this;
    }

    public TabTitleInfo setPaddingRight(int paddingRight) {
        this.paddingRight = paddingRight;
        return this;
    }

    public TabTitleInfo setTitles(List<String> titles) {
        this.titles = titles;
        return this;
    }

    public TabTitleInfo setTabHeight(int tabHeight) {
        this.tabHeight = tabHeight;
        return this;
    }

    public TabTitleInfo setSlideBarWrapTitle(boolean slideBarWrapTitle) {
        this.slideBarWrapTitle = slideBarWrapTitle;
        return this;
    }

    /**
     * Sets the unselected and selected sizes in one call, so both must be passed even when only
     * one changes.
     */
    public TabTitleInfo setTitleSize(int size, int selectedSize) {
        this.titleSize = size;
        this.selectedTitleSize = selectedSize;
        return this;
    }

    public TabTitleInfo setTypeFace(int typeFace, int selectedTypeface) {
        this.typeface = typeFace;
        this.selectedTypeFace = selectedTypeface;
        return this;
    }

    public TabTitleInfo setTitleColor(String color, String selectedColor) {
        this.titleColor = color;
        this.selectedTitleColor = selectedColor;
        return this;
    }

    public int getGap() {
        return gap;
    }

    public int getPaddingLeft() {
        return paddingLeft;
    }

    public int getPaddingRight() {
        return paddingRight;
    }

    /**
     * Null until setTitles is called.
     */
    public List<String> getTitles() {
        return titles;
    }

    public int getTabHeight() {
        return tabHeight;
    }

    public boolean isSlideBarWrapTitle() {
        return slideBarWrapTitle;
    }

    public int getTitleSize() {
        return titleSize;
    }

    public int getSelectedTitleSize() {
        return selectedTitleSize;
    }

    public int getTypeface() {
        return typeface;
    }

    public int getSelectedTypeFace() {
        return selectedTypeFace;
    }

    public String getTitleColor() {
        return titleColor;
    }

    public String getSelectedTitleColor() {
        return selectedTitleColor;
    }


}
