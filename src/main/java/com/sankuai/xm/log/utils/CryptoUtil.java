/*
 * Static AES helpers: text is encrypted with AES/CBC/PKCS5Padding and hex-encoded through HexUtil,
 * and decryption reverses those two steps. Both directions build the same one-block IV of zero
 * bytes, so ciphertext carries no IV of its own. deriveKey produces the key bytes with PBKDF2, and
 * every helper catches failures, returning an empty string or null instead of throwing.
 */
package com.sankuai.xm.log.utils;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class CryptoUtil {

    /**
     * Plain text is encoded with the platform default charset; any failure returns an empty
     * string.
     */
    public static String encryptAes(final byte[] key, final String original) {
        String ret = "";
        try {
            byte[] bytes = aesEncrypt(key, original.getBytes());
            ret = HexUtil.bytesToHex(bytes);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * Returns an empty string when hexToBytes yields null or decryption fails; plain text is
     * decoded with the platform default charset.
     */
    public static String decryptAes(final byte[] key, final String encrypted) {
        String ret = "";
        try {
            byte[] data = HexUtil.hexToBytes(encrypted);
            if (data == null) {
                return ret;
            }
            byte[] bytes = CryptoUtil.aesDecrypt(key, data);
            ret = new String(bytes);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    public static byte[] aesEncrypt(final byte[] key, final byte[] byteArray) throws Exception {
        SecretKey secretKey = new SecretKeySpec(key, "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // A new byte array is zero-filled, 16 bytes for AES's block size, and aesDecrypt builds
        // the identical IV.
        byte[] initialIV = new byte[cipher.getBlockSize()];
        IvParameterSpec ivSpec = new IvParameterSpec(initialIV);
        cipher.init(Cipher.ENCRYPT_MODE, secretKey, ivSpec);
        byte[] decryptedText = cipher.doFinal(byteArray);

        return decryptedText;
    }

    public static byte[] aesDecrypt(final byte[] key, final byte[] encryptedTextBytes) throws Exception {
        SecretKey secretKey = new SecretKeySpec(key, "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        byte[] initialIV = new byte[cipher.getBlockSize()];
        IvParameterSpec ivSpec = new IvParameterSpec(initialIV);
        cipher.init(Cipher.DECRYPT_MODE, secretKey, ivSpec);
        return cipher.doFinal(encryptedTextBytes);
    }

    /**
     * byteLen goes to PBEKeySpec as a length in bits, so 128 gives a 16-byte key from 1000
     * HMAC-SHA1 iterations over the constant password and the salt; a null salt or any failure
     * returns null.
     */
    public static byte[] deriveKey(final byte[] salt, final int byteLen) {
        byte[] key = null;
        if (salt != null) {
            try {
                final String password = "sdk";
                PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), salt, 1000, byteLen);
                SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
                SecretKey securekey = factory.generateSecret(spec);
                byte[] hashKey = securekey.getEncoded();
                key = new SecretKeySpec(hashKey, "AES").getEncoded();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return key;
    }
}
