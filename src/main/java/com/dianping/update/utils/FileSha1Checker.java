/*
 * Computes the SHA-1 digest of a file by streaming it in 4 KB chunks and compares its hex form
 * with an expected string. A null or empty expected value returns false without opening the file.
 * Any exception while hashing is logged and also yields false, and the stream is closed in every
 * path that opened it.
 */
package com.dianping.update.utils;

import android.util.Log;

import com.dianping.util.HexUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;

public class FileSha1Checker {
    public static boolean verifySha1(File file, String sha1) {
        boolean result = false;
        if ((sha1 != null) && (sha1.length() != 0)) {
            FileInputStream in = null;
            try {
                MessageDigest digester = MessageDigest.getInstance("sha-1");
                digester.reset();
                in = new FileInputStream(file);
                byte[] buffer = new byte[4096];
                int size;
                // read returns -1 at end of file; each chunk updates the digest with only the
                // bytes actually read, so a 10000-byte file gives chunks of 4096, 4096 and 1808.
                while ((size = in.read(buffer, 0, buffer.length)) != -1) {
                    digester.update(buffer, 0, size);
                }

                byte[] c = digester.digest();
                String computeSha1 = HexUtils.bytesToHex(c);
                // The comparison is case-sensitive, so the expected digest must use the same
                // letter case that HexUtils.bytesToHex produces.
                result = sha1.equals(computeSha1);
                if (!result) {
                    Log.w("SHA1Utils", "fail to match sha-1:" + sha1 + "with file's sha-1:" + computeSha1);
                }
            } catch (Exception e) {
                Log.e("SHA1Utils", "fail to verify file " + file.getAbsolutePath(), e);
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

        }
        return result;
    }
}
