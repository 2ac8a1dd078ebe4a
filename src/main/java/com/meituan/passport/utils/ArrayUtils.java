/*
 * Joins two Class arrays into a new one, the first's items followed by the second's.
 */
package com.meituan.passport.utils;

/**
 * Array helpers.
 */
public class ArrayUtils {
    public static Class[] concat(Class[] first, Class[] second) {
        // For example, lengths 2 and 3 give length 5, with second starting at index 2; a null
        // array throws.
        Class[] result = new Class[first.length + second.length];
        System.arraycopy(first, 0, result, 0, first.length);
        System.arraycopy(second, 0, result, first.length, second.length);
        return result;
    }
}
