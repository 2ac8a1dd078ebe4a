/*
 * Renders a throwable's stack trace, causes included, into a String by printing it to an in-memory
 * writer.
 */
package com.dianping.picasso.preload.utils;

import java.io.PrintWriter;
import java.io.StringWriter;

public class ExceptionUtils {
    /** The stack trace as text. */
    public static String throwable2string(Throwable t) {
        StringWriter writer = new StringWriter();
        t.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }
}
