/*
 * Returns the full printStackTrace output, including causes, as a string; null gives an empty
 * string.
 */
package com.sankuai.xm.base.util;

import java.io.PrintWriter;
import java.io.StringWriter;

public class ThrowableUtil {
    public static String getStackTrace(Throwable t) {
        if (t == null) {
            return "";
        }
        StringWriter writer = new StringWriter();
        t.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }
}
