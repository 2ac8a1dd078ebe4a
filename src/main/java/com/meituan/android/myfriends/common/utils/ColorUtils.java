package com.meituan.android.myfriends.common.utils;

/**
 * Helper class providing methods useful for working with colors.
 */
public class ColorUtils {

    private static final String TAG = ColorUtils.class.getSimpleName();

    /**
     * Returns a string hexadecimal format of a color.
     * @param color the color to format
     * @return String color as hex string
     */
    public static String toHexColor(int color) {
        // Masks off the alpha byte and always pads to six digits, e.g. 0xFF00FF00 becomes
        // "#00FF00".
        return String.format("#%06X", 0xFFFFFF & color);
    }
}
