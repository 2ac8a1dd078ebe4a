/*
 * Null-tolerant CharSequence checks. equals compares text through toString, so a String and a
 * StringBuilder holding the same characters are equal, and two nulls are equal.
 */
package com.sankuai.xm.base.util;

public class StringUtils {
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
}
