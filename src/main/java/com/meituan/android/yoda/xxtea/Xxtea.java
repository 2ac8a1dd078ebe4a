/*
 * Runs the XXTEA block rounds over byte data. Input bytes are packed little-endian into int words
 * with the byte length appended as a final word. The key is cut or zero-padded to 16 bytes and
 * packed without a length word. decipherWords transforms the words in place, and toByteArray
 * unpacks every word into 4 bytes. The String overloads go through UTF-8, and decryptToString
 * returns the Base64Encoder output of the resulting bytes.
 */
package com.meituan.android.yoda.xxtea;

import java.io.UnsupportedEncodingException;

public final class Xxtea {

    private static final int DELTA = 0x9e3779b9;

    private Xxtea() {}

    public static byte[] decrypt(byte[] data, byte[] key) {
        // Empty input is returned as the same array without running any rounds.
        return data.length == 0 ? data : toByteArray(decipherWords(toIntArray(data, true),
                toIntArray(padKey(key), false)), false);
    }

    public static byte[] decrypt(String data, String key) {
        byte[] result = null;
        try {
            result = decrypt(data.getBytes("UTF-8"), key.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
        }
        return result;
    }

    public static String decryptToString(String data, String key) {
        byte[] result = decrypt(data, key);
        // Null only when decrypt(String, String) caught an encoding failure.
        return result == null ? null : Base64Encoder.encode(result);
    }

    private static int mix(int sum, int y, int z, int p, int e, int[] k) {
        // (p & 3) ^ e picks one of the four key words, so the word chosen shifts with both
        // position and round.
        return (z >>> 5 ^ y << 2) + (y >>> 3 ^ z << 4) ^ (sum ^ y) + (k[p & 3 ^ e] ^ z);
    }

    private static byte[] padKey(byte[] key) {
        // Shorter keys are zero-padded and longer ones keep only their first 16 bytes.
        if (key.length != 16) {
            byte[] k = new byte[16];
            if (key.length < 16) {
                System.arraycopy(key, 0, k, 0, key.length);
            } else {
                System.arraycopy(key, 0, k, 0, 16);
            }
            key = k;
        }
        return key;
    }

    private static int[] toIntArray(byte[] data, boolean includeLength) {
        int n;
        // Word count is the byte length divided by 4, rounded up: 5 bytes give 2 words, plus 1
        // length word when includeLength is set.
        if ((data.length & 3) == 0) {
            n = data.length >>> 2;
        } else {
            n = (data.length >>> 2) + 1;
        }
        int[] result;
        if (includeLength) {
            result = new int[n + 1];
            result[n] = data.length;
        } else {
            result = new int[n];
        }
        int length = data.length;
        for (int i = 0; i < length; ++i) {
            // Byte i lands in word i/4 at bit offset 8*(i%4); new arrays start zeroed, so OR-ing
            // is enough.
            result[i >>> 2] |= (0x000000FF & data[i]) << ((i & 3) << 3);
        }
        return result;
    }

    private static byte[] toByteArray(int[] data, boolean includeLength) {
        int n = data.length << 2;
        if (includeLength) {
            n = data[data.length - 1];
            // The stored length must fall within the last data word's 4-byte span, otherwise null
            // is returned.
            if (n < ((data.length - 1) << 2) - 3 || n > ((data.length - 1) << 2)) return null;
        }
        byte[] result = new byte[n];
        for (int i = 0; i < n; ++i) {
            result[i] = (byte) (data[i >>> 2] >>> ((i & 3) << 3));
        }
        return result;
    }

    private static int[] decipherWords(int[] v, int[] k) {
        int n = v.length - 1;

        if (n < 1) {
            return v;
        }
        // With 3 words, n is 2 and rounds is 6 + 52/3 = 23.
        int rounds = 6 + 52 / (n + 1);
        int sum = 0;
        int e;
        int z = v[n];
        int y = v[0];
        int p;
        do {
            // sum wraps modulo 2^32 as Java int arithmetic.
            sum += DELTA;
            e = (sum >>> 2) & 3;
            for (p = 0; p < n; ++p) {
                y = v[p + 1];
                z = v[p] += mix(sum, y, z, p, e, k);
            }
            y = v[0];
            z = v[n] += mix(sum, y, z, p, e, k);
        } while (--rounds > 0);

        return v;
    }
}
