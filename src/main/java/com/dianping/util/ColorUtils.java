package com.dianping.util;

import android.graphics.Color;
import android.text.TextUtils;

public class ColorUtils {
    /**
     * True when Color.parseColor accepts the text, e.g. "#FF8800" or "red".
     */
    public static boolean isValidColor(String color) {
        if (TextUtils.isEmpty(color)) {
            return false;
        }
        try {
            Color.parseColor(color);
            return true;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
