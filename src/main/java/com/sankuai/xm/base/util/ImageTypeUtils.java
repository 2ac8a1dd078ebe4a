package com.sankuai.xm.base.util;

public class ImageTypeUtils {
    /**
     * Whether a file suffix or MIME subtype names a GIF.
     */
    public static boolean isGif(String suffix) {
        return suffix != null && suffix.toLowerCase(java.util.Locale.US).endsWith("gif");
    }
}
