/*
 * Decrypts a string with an RC4 keystream: decrypt derives a longer key, Rc4.transform XORs each
 * input char with one keystream value, and the result is trimmed at both ends. Inside Rc4,
 * initState must permute the state box before generateKeystream reads it, and the box is created
 * fresh on each call, so no state is shared between calls. Any exception, such as from a null
 * argument, makes decrypt return null.
 */
package com.meituan.android.yoda.xxtea;

/**
 * RC4解密
 */
public class Rc4Decryptor {
    public static String decrypt(String src, String key) {
        String dst = null;
        try {
            // The RC4 key is the given key followed by the Base64Encoder output of its
            // default-charset bytes, with every "=" replaced by "." and every "W" by "w".
            String transformed = Rc4.transform(src,
                    key + Base64Encoder.encode(key.getBytes()).replace("=", ".").replace("W", "w"));
            // Drops 8 leading and 7 trailing chars; for a 20-char result this keeps chars 8 to 12.
            // A result shorter than 15 chars makes substring throw, so null is returned.
            dst = transformed.substring(8, transformed.length() - 7);
        } catch (Throwable ignored) {
        }
        return dst;
    }

    static class Rc4 {
        static String transform(String src, String key) {
            return rc4Xor(src, key);
        }

        private static String rc4Xor(String str, String key) {
            Integer[] sBox = new Integer[256];
            // One keystream value per input char.
            Character[] kBox = new Character[str.length()];
            StringBuffer result = new StringBuffer();

            initState(sBox, key);
            generateKeystream(sBox, kBox, str.length());

            for (int i = 0; i < str.length(); i++) {
                // Keystream values are 0 to 255, so only the low byte of each char changes, and
                // XOR undoes itself, so running the same key twice restores the text.
                result.append((char) (str.charAt(i) ^ kBox[i]));
            }

            return result.toString();
        }

        private static void initState(Integer[] box, String key) {
            int xor = 0;
            for (int i = 0; i < 256; i++) {
                box[i] = i;
            }
            for (int i = 0; i < 256; i++) {
                // The running index is reduced mod 256 after adding the key char, so key chars
                // above 255 still give a valid index.
                xor = (xor + box[i] + key.charAt(i % key.length())) % 256;
                swap(box, i, xor);
            }
        }

        private static void generateKeystream(Integer[] sBox, Character[] kBox, int Length) {
            int i = 0, j = 0;
            for (int k = 0; k < Length; k++) {
                // i is incremented before use, so the first keystream step reads index 1, not 0.
                i = ++i % 256;
                j = (j + sBox[i]) % 256;
                swap(sBox, i, j);
                int stream = sBox[(sBox[i] + sBox[j]) % 256];
                kBox[k] = (char) stream;
            }
        }

        private static void swap(Integer[] box, int i, int j) {
            Integer temp = box[i];
            box[i] = box[j];
            box[j] = temp;
        }
    }
}
