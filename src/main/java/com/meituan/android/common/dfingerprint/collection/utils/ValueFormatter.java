package com.meituan.android.common.dfingerprint.collection.utils;

import java.security.MessageDigest;

/** Hashes and cleans the values that go into the fingerprint. */
public class ValueFormatter {

    /** The Base64 text on one line; "unknown" for nothing. */
    public static String format(String encoded) {
        if (encoded == null) {
            return "unknown";
        }
        String line = encoded.replace("\n", "").replace("\r", "");
        return line.isEmpty() ? "unknown" : line;
    }

    /** MD5 of the text, hex. */
    public static String hash(String value) {
        return hex("MD5", value);
    }

    /** SHA-256 of the text, hex. */
    public static String digest(String value) {
        return hex("SHA-256", value);
    }

    private static String hex(String algorithm, String value) {
        if (value == null) {
            return "unknown";
        }
        try {
            StringBuilder builder = new StringBuilder();
            for (byte b : MessageDigest.getInstance(algorithm).digest(value.getBytes("UTF-8"))) {
                builder.append(String.format("%02x", b & 0xff));
            }
            return builder.toString();
        } catch (Exception e) {
            return "unknown";
        }
    }
}
