package com.dianping.util;

import java.nio.charset.Charset;

public class ByteUtils {
    /**
     * Encodes with the named charset, UTF-8 when none is given.
     */
    public static byte[] toBytes(String text, String charset) {
        return text.getBytes(Charset.forName(charset == null ? "UTF-8" : charset));
    }
}
