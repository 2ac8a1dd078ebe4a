package com.dianping.starman.util;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class StarmanUtils {
    public static long currentTime() {
        return System.currentTimeMillis();
    }

    public static void makeDirs(String dir) {
        new File(dir).mkdirs();
    }

    /**
     * The first value of the header, names compared without case; null when absent.
     */
    public static String getHeader(Map<String, List<String>> headers, String name) {
        if (headers != null) {
            for (Map.Entry<String, List<String>> e : headers.entrySet()) {
                if (name.equalsIgnoreCase(e.getKey()) && e.getValue() != null && !e.getValue().isEmpty()) {
                    return e.getValue().get(0);
                }
            }
        }
        return null;
    }

    /**
     * The header as a number, -1 when absent or not a number.
     */
    public static long getLongHeader(Map<String, List<String>> headers, String name) {
        try {
            return Long.parseLong(getHeader(headers, name).trim());
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * An HTTP date ("Tue, 15 Dec 2026 16:02:31 GMT") in ms, 0 when it cannot be read.
     */
    public static long parseHttpDate(String date) {
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        try {
            return format.parse(date).getTime();
        } catch (Exception e) {
            return 0;
        }
    }
}
