/*
 * Computes a file's MD5 as 32 lower-case hex digits and checks it against an expected value. If
 * the digest cannot be created, or the file cannot be opened or read, the hash is null, and
 * verifyFileMd5 treats a null hash as a mismatch.
 */
package com.meituan.android.common.locate.megrez;

import android.text.TextUtils;

import com.meituan.android.common.locate.util.LogUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class FileMd5Utils {

    /**
     * The comparison ignores case, so an upper-case expected hash still matches. An empty expected
     * hash or a null file returns false without reading anything.
     */
    public static boolean verifyFileMd5(String md5, File file) {
        boolean result = false;
        if (!TextUtils.isEmpty(md5) && file != null) {//md5不为空且文件不为null
            String fileMd5 = computeMd5(file);
            if (fileMd5 != null) {
                result = fileMd5.equalsIgnoreCase(md5);
            }
        }
        return result;
    }

    /**
     * Feeds the file to the digest in 8 KB chunks and closes the stream in the finally block once
     * it has been opened. A read error leaves the result null.
     */
    public static String computeMd5(File file) {
        MessageDigest digest = null;
        String fileMD5 = null;
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            LogUtils.log(e);
            return fileMD5;
        } catch (Throwable e) {
            LogUtils.log(e);
        }

        if (digest != null) {
            InputStream inputStream = null;
            try {
                inputStream = new FileInputStream(file);
            } catch (FileNotFoundException e) {
                LogUtils.log(e);
            } catch (Throwable e) {
                LogUtils.log(e);
            }
            if (inputStream != null) {
                byte[] buffer = new byte[8192];
                int read;
                try {
                    while ((read = inputStream.read(buffer)) > 0) {
                        digest.update(buffer, 0, read);
                    }
                    byte[] md5sum = digest.digest();
                    // Signum 1 keeps the number positive, and toString(16) drops leading zeros.
                    // The %32s padding plus the space-to-'0' replacement puts them back: a digest
                    // starting with 0x0a prints as 31 digits and returns as "0a...".
                    BigInteger bigInt = new BigInteger(1, md5sum);
                    fileMD5 = String.format("%32s", bigInt.toString(16));
                    fileMD5 = fileMD5.replace(' ', '0');
                } catch (Throwable e) {
                    // ignore
                } finally {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        LogUtils.log(e);
                    }
                }
            }
        }
        return fileMD5;
    }
}
