/*
 * Formats a message with String.format and throws it as IllegalArgumentException.
 */
package com.calmeren.mtzp.utils.okhttputils.utils;

public class FormatExceptions {

    public static void fail(String string, Object... param) {

        throw new IllegalArgumentException(String.format(string, param));
    }
}
