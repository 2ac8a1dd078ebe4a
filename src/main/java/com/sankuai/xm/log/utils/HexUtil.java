/*
 * Converts between byte arrays and uppercase hex text, two characters per byte; CryptoUtil uses it
 * to store ciphertext as text.
 */
package com.sankuai.xm.log.utils;

@SuppressWarnings("all")
public class HexUtil {

    /**
     * An odd length ignores the last character, so "ABC" gives one byte 0xAB. Non-hex characters
     * or null input return null. "FF" parses to 255, which byteValue turns into -1.
     */
    public static byte[] hexToBytes(final String hexString) {
        byte[] bytes = null;
        try {
            int byteLen = hexString.length() / 2;
            bytes = new byte[byteLen];
            for (int i = 0; i < byteLen; i++) {
                int begin = 2 * i;
                int end = begin + 2;
                String value = hexString.substring(begin, end);
                bytes[i] = Integer.valueOf(value, 16).byteValue();
            }

            return bytes;
        } catch (Exception e) {
            e.printStackTrace();
            bytes = null;
        }

        return bytes;
    }

    /**
     * Null input returns "" rather than throwing.
     */
    public static String bytesToHex(final byte[] byteArray) {
        String ret = "";
        try {
            if (byteArray == null) {
                return "";
            }

            int length = byteArray.length;
            StringBuffer hexString = new StringBuffer(length * 2);
            for (int i = 0; i < byteArray.length; i++) {
                appendHexByte(hexString, byteArray[i]);
            }

            return hexString.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * For negative bytes the shift copies the sign bit, and masking with 0x0f keeps only the high
     * nibble: -1 becomes "FF".
     */
    private static void appendHexByte(final StringBuffer buffer, final byte b) {
        buffer.append(HEX_DIGITS.charAt((b >> 4) & 0x0f))
                .append(HEX_DIGITS.charAt(b & 0x0f));
    }

    private static final String HEX_DIGITS = "0123456789ABCDEF";
}
