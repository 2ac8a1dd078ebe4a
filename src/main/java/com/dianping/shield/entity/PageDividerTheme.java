/*
 * An immutable setting for a page's dividers and section gaps. A Type says which setting it is,
 * and the value, enabled or drawable slot carries the setting. The constructor is private, so the
 * static factories are the only way to build one, and each factory fills just the slot its type
 * reads and leaves the others at a default.
 */
package com.dianping.shield.entity;

import android.graphics.drawable.Drawable;

/**
 * One setting of a page's dividers and section gaps (which one, and its value), as a page hands it
 * to setPageDividerTheme.
 */
public class PageDividerTheme {
    public final Type type;
    /**
     * The offset or height for the offset and height types. It is 0 for ENABLED and for the three
     * divider types.
     */
    public final int value;
    /**
     * This is false only from ofEnabled(false). Every other factory sets it to true, so it matters
     * only for Type.ENABLED.
     */
    public final boolean enabled;
    /**
     * Set only by ofTopDivider, ofMiddleDivider and ofBottomDivider. Every other factory leaves it
     * null.
     */
    public final Drawable drawable;

    private PageDividerTheme(Type type, int value, boolean enabled, Drawable drawable) {
        this.type = type;
        this.value = value;
        this.enabled = enabled;
        this.drawable = drawable;
    }

    /**
     * For example, ofEnabled(false) gives type ENABLED, value 0, enabled false and no drawable.
     */
    public static PageDividerTheme ofEnabled(boolean enabled) {
        return new PageDividerTheme(Type.ENABLED, 0, enabled, null);
    }

    public static PageDividerTheme ofDividerLeftOffset(int offset) {
        return new PageDividerTheme(Type.DIVIDER_LEFT_OFFSET, offset, true, null);
    }

    public static PageDividerTheme ofDividerRightOffset(int offset) {
        return new PageDividerTheme(Type.DIVIDER_RIGHT_OFFSET, offset, true, null);
    }

    public static PageDividerTheme ofTopDivider(Drawable divider) {
        return new PageDividerTheme(Type.TOP_DIVIDER, 0, true, divider);
    }

    public static PageDividerTheme ofMiddleDivider(Drawable divider) {
        return new PageDividerTheme(Type.MIDDLE_DIVIDER, 0, true, divider);
    }

    public static PageDividerTheme ofBottomDivider(Drawable divider) {
        return new PageDividerTheme(Type.BOTTOM_DIVIDER, 0, true, divider);
    }

    public static PageDividerTheme ofSectionHeaderHeight(int height) {
        return new PageDividerTheme(Type.SECTION_HEADER_HEIGHT, height, true, null);
    }

    public static PageDividerTheme ofSectionFooterHeight(int height) {
        return new PageDividerTheme(Type.SECTION_FOOTER_HEIGHT, height, true, null);
    }

    public static PageDividerTheme ofExtraFirstHeaderHeight(int height) {
        return new PageDividerTheme(Type.EXTRA_FIRST_HEADER_HEIGHT, height, true, null);
    }

    public static PageDividerTheme ofExtraLastFooterHeight(int height) {
        return new PageDividerTheme(Type.EXTRA_LAST_FOOTER_HEIGHT, height, true, null);
    }

    public enum Type {
        ENABLED, DIVIDER_LEFT_OFFSET, DIVIDER_RIGHT_OFFSET, TOP_DIVIDER, MIDDLE_DIVIDER, BOTTOM_DIVIDER,
        SECTION_HEADER_HEIGHT, SECTION_FOOTER_HEIGHT, EXTRA_FIRST_HEADER_HEIGHT, EXTRA_LAST_FOOTER_HEIGHT
    }
}
