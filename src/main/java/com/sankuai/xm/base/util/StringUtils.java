package com.sankuai.xm.base.util;

import android.text.TextUtils;

import java.text.DecimalFormat;

public class StringUtils {
    private static final DecimalFormat decimalFormat = new DecimalFormat("0.##");

    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    public static boolean equals(CharSequence a, CharSequence b) {
        if (a == b) {
            return true;
        }
        return a != null && b != null && a.toString().equals(b.toString());
    }

    public static boolean isEqual(CharSequence a, CharSequence b) {
        return equals(a, b);
    }

    public static boolean isHttpUrl(String str) {
        return null != str && (str.startsWith("http://") || str.startsWith("https://") || str.startsWith("Http://") || str.startsWith("Https://"));
    }

    /**
     * An empty string returns true and null throws. Character.isDigit also accepts non-ASCII
     * digits.
     */
    public static boolean isDigits(String str) {
        boolean digits = true;
        for (int i = 0; i < str.length(); i++) {
            digits = Character.isDigit(str.charAt(i));
            if (!digits) {
                break;
            }
        }
        return digits;
    }

    /**
     * Returns the default for null or unparseable input, e.g. "12a".
     */
    public static long toLongOrDefault(String value, long defaultValue) {
        try {
            defaultValue = Long.valueOf(value);
        } catch (Exception e) {
        }
        return defaultValue;
    }

    public static String trimTrailingNewlines(String str) {
        if (!TextUtils.isEmpty(str)) {
            int len = str.length();
            char[] value = str.toCharArray();
            int st = 0;
            // Strips only '\n', so "a\r\n" keeps "\r"; "\n\n" becomes "".
            while ((st < len) && (value[len - 1] == '\n')) {
                len--;
            }
            if (len < str.length()) {
                str = str.substring(st, len);
            }
        }
        return str;
    }
}
