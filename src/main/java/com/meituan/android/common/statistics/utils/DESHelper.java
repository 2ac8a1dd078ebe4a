/*
 * Encrypts and decrypts strings with DES in CBC mode with PKCS5 padding, and carries the
 * ciphertext as Base64 text. The one-argument overloads return "" for null or empty input and
 * otherwise delegate with the class's built-in key. The two-argument overloads build a DESKeySpec
 * from the key, derive a SecretKey from it, and pass both to a private byte-level helper. The
 * helper takes the spec's key bytes as the CBC IV. Any failure is printed and turns into "" rather
 * than an exception.
 */
package com.meituan.android.common.statistics.utils;

import android.text.TextUtils;
import android.util.Base64;

import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class DESHelper {

	/**
	 * CBC needs an IV, which both byte helpers rebuild from the same key spec, so encrypt and
	 * decrypt must keep this transformation and IV source in step.
	 */
	private static final String ALGORITHM = "DES/CBC/PKCS5Padding";
	private static final String DES_KEY = "";

	private DESHelper() {
	}

	/**
	 * DES加密
	 *
	 * @param data
	 *            待加密的字符串
	 * @return 返回Base64-encoded的字符串 String DES加密的字符串
	 */
	public static String encrypt(String data) {
		// This empty check exists only in the one-argument overloads; the two-argument versions
		// reach data.getBytes inside a try, so null data there also ends as "".
		if (TextUtils.isEmpty(data))
			return "";
		return encrypt(data, DES_KEY);
	}

	/**
	 * DES解密
	 *
	 * @param data
	 *            encrypt方法返回的的字符串
	 * @return 返回解密后的未加密过的字符串 String
	 */
	public static String decrypt(String data) {
		if (TextUtils.isEmpty(data))
			return "";
		return decrypt(data, DES_KEY);
	}

	/**
	 * DES加密
	 *
	 * @param data
	 *            待加密的字符串
	 * @param key
	 *            密钥
	 * @return 返回Base64-encoded的字符串 String DES加密的字符串
	 */
	public static String encrypt(String data, String key) {
		SecretKey deskey = null;
		DESKeySpec spec = null;
		try {
            // DESKeySpec uses the first 8 bytes of the key's default-charset bytes and throws if
            // there are fewer; on failure spec and deskey stay null, and the next step then fails
            // into its own catch, giving "".
            spec = new DESKeySpec(key.getBytes());
			SecretKeyFactory keyfactory = SecretKeyFactory.getInstance("DES");
			deskey = keyfactory.generateSecret(spec);
		} catch (Throwable e1) {
			e1.printStackTrace();
		}
		String encryptedString = "";
		try {
			// Base64.DEFAULT inserts line breaks, which Base64.decode with DEFAULT in decrypt
			// accepts.
			encryptedString = Base64.encodeToString(encryptByte(data.getBytes("UTF8"), deskey, spec), Base64.DEFAULT);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return encryptedString;
	}

	private static byte[] encryptByte(byte[] bytes, Key deskey, DESKeySpec spec) {
		byte[] cipherByte = null;
		try {
			Cipher cipher = Cipher.getInstance(ALGORITHM);
			// The IV is the same 8 key bytes as the DES key, so decryptByte must derive it
			// identically.
			cipher.init(Cipher.ENCRYPT_MODE, deskey, new IvParameterSpec(spec.getKey()));
			// On failure this stays null, and the caller's Base64 call then throws into its catch.
			cipherByte = cipher.doFinal(bytes);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return cipherByte;
	}

	/**
	 * DES解密
	 *
	 * @param data
	 *            encrypt方法返回的的字符串
	 * @param key
	 *            密钥
	 * @return 返回解密后的未加密过的字符串 String
	 */
	public static String decrypt(String data, String key) {

		SecretKey deskey = null;
		DESKeySpec spec = null;
        try {
            spec = new DESKeySpec(key.getBytes());
            SecretKeyFactory keyfactory = SecretKeyFactory.getInstance("DES");
            deskey = keyfactory.generateSecret(spec);
        } catch (Throwable e1) {
            e1.printStackTrace();
        }
		String decryptedString = "";
		try {
			byte[] byteMi = Base64.decode(data.getBytes("UTF8"), Base64.DEFAULT);
			// A wrong key or corrupted input makes decryptByte return null, so new String throws
			// and the method returns "".
			byte[] byteMing = decryptByte(byteMi, deskey, spec);
			// Uses the platform default charset, which is UTF-8 on Android and so matches the
			// UTF-8 bytes encrypted by encrypt.
			decryptedString = new String(byteMing);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return decryptedString;
	}


	private static byte[] decryptByte(byte[] bytes, Key deskey, DESKeySpec spec) {
		byte[] cipherByte = null;
		try {
			Cipher cipher = Cipher.getInstance(ALGORITHM);
			cipher.init(Cipher.DECRYPT_MODE, deskey, new IvParameterSpec(spec.getKey()));
			cipherByte = cipher.doFinal(bytes);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return cipherByte;
	}
}
