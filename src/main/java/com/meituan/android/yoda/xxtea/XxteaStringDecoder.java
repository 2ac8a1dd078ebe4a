/*
 * Derives a key from the Base64Encoder output of the key with "=" and "+" replaced by ")" and "(",
 * runs Xxtea.decryptToString, swaps "/" for "(" and "+" for ")", then reverses the string.
 */
package com.meituan.android.yoda.xxtea;

public class XxteaStringDecoder {

    public static String decode(String text, String key) {
        String result = null;
        try {
            byte[] base64Key = Base64Encoder.encode(key.getBytes()).getBytes();
            String decodeKey = new String(base64Key).replace("=", ")").replace("+", "(");
            // A null result throws here and is caught, so decode returns null.
            String decipher = Xxtea.decryptToString(text, decodeKey)
                    .replace("/", "(").replace("+", ")");
            result = new StringBuffer(decipher).reverse().toString();
        } catch (Throwable ignored) {}
        return result;
    }
}
