/*
 * Any exception from parsing, such as a malformed color string, returns defaultColor.
 */
package com.sankuai.common.utils;

import android.graphics.Color;

public class ColorUtils {

    public static int parseColor(String color, int defaultColor) {
        try {
            return Color.parseColor(color);
        } catch (Exception e) {
            return defaultColor;
        }
    }
}
