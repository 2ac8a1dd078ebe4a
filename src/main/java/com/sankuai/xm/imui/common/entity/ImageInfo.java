package com.sankuai.xm.imui.common.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * A group of the emoji list: its name and icon (selectedIndex), its type (count: 1 is emoji
 * drawn in text), whether names show (selected), the icon's file format, and its items.
 */
public class ImageInfo {
    public String name;
    public String format;
    public int count;
    public int selectedIndex;
    public boolean selected;
    public List<ImageItem> items = new ArrayList<>();

    /**
     * One emoji: its key in text and its drawable.
     */
    public static class ImageItem {
        public String text;
        public int icon;
    }
}
