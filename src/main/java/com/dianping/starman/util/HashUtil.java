/*
 * Hashes text to the hex MD5 of its UTF-8 bytes; if the digest throws, the decimal String.hashCode
 * of the text is returned instead.
 */
package com.dianping.starman.util;

import com.dianping.util.HexUtils;

import java.nio.charset.Charset;
import java.security.MessageDigest;

public class HashUtil {
    /**
     * MD5 of the text in hex.
     */
    public static String hash(String text) {
        try {
            return HexUtils.bytesToHex(MessageDigest.getInstance("MD5").digest(text.getBytes(Charset.forName("UTF-8"))));
        } catch (Exception e) {
            return String.valueOf(text.hashCode());
        }
    }
}
