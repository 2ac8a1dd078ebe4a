/*
 * Small byte and file helpers for the locate log: appending bytes to a file, reading a whole file
 * back, gzip-compressing a string, a byte-wise transform of a string's UTF-8 bytes, and an
 * unpadded Base32 encoder. The methods share no state, and the four that catch exceptions log them
 * through LogUtils rather than throwing, so callers must be ready for a null result.
 */
package com.meituan.android.common.locate.log.utils;

import android.text.TextUtils;

import com.meituan.android.common.locate.util.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.zip.GZIPOutputStream;

public class LogFileUtils {

    /**
     * Opens the file in append mode, so each call adds content after what is already there; when
     * sync is true the descriptor is flushed to the device before closing. Failures are logged,
     * not thrown, and the stream is closed in finally whenever it was opened.
     */
    public static final void writeFile(File f, byte[] content, boolean sync) {
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(f, true);
            fos.write(content);
            if (sync) {
                try {
                    fos.getFD().sync();
                } catch (Throwable e) {
                    LogUtils.log(e);
                }
            }
        } catch (FileNotFoundException e) {
            LogUtils.log(LogFileUtils.class, e);
        } catch (IOException e) {
            LogUtils.log(LogFileUtils.class, e);
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    LogUtils.log(e);
                }
            }
        }
    }

    /**
     * Returns null if the file cannot be opened or an IOException occurs; otherwise the buffer is
     * sized from available() and filled by a single read call.
     */
    public static final byte[] readFile(File f) {
        byte[] ret = null;
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(f);
        } catch (FileNotFoundException e) {
            return ret;
        }

        try {
            ret = new byte[fis.available()];
            fis.read(ret);
            fis.close();
        } catch (IOException e) {
            LogUtils.log(LogFileUtils.class, e);
            ret = null;
        } finally {
            try {
                fis.close();
            } catch (IOException e) {
                LogUtils.log(e);
            }
        }
        return ret;
    }

    /**
     * Returns null for null or empty input. The string becomes bytes in the platform default
     * charset, and the GZIP stream must be closed before toByteArray so its trailer is written.
     */
    public static byte[] gzipCompress(String content) {
        byte[] bytes = null;
        if (!TextUtils.isEmpty(content)) {
            ByteArrayOutputStream out;
            try {
                out = new ByteArrayOutputStream();
                GZIPOutputStream gzipOutputStream = new GZIPOutputStream(out);
                gzipOutputStream.write(content.getBytes());
                gzipOutputStream.close();
                bytes = out.toByteArray();
                out.flush();
                out.close();
            } catch (UnsupportedEncodingException e) {
                LogUtils.log(e);
            } catch (IOException e) {
                LogUtils.log(LogFileUtils.class, e);
            }
        }
        return bytes;
    }

    /**
     * Flips the top bit of each UTF-8 byte, since ~b ^ 0x7f equals b ^ 0x80: 'A' (0x41) becomes
     * 0xC1, and applying it twice restores the input. Null or empty input returns null.
     */
    public static byte[] encrypt(String content) {
        byte[] bs = null;
        if (!TextUtils.isEmpty(content)) {
            try {
                bs = content.getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                LogUtils.d("encryptStr exception: " + e.getMessage());
                return bs;
            }

            for (int i = 0; i < bs.length; i++) {
                byte mi = (byte) ~bs[i];
                byte tmp = (byte) (mi ^ 0x7f);
                bs[i] = tmp;
            }
        }
        return bs;
    }

    /**
     * Emits one character per five bits with no '=' padding, filling a trailing partial group with
     * zero bits. Example: the single byte 0xFF gives digit 31 ('7'), then its last 3 bits, 111,
     * shifted left by 2 give 28 ('4'), so the result is "74".
     */
    public static String base32Encode(byte[] bytes) {
        StringBuffer sb = new StringBuffer((bytes.length + 7) * 8 / 5);
        int i = 0, index = 0, digit = 0;
        int currentByte;
        char[] base32Chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567".toCharArray();
        while (i < bytes.length) {
            currentByte = bytes[i] >= 0 ? bytes[i] : (bytes[i] + 256);
            // index is the bit offset inside the current byte; above 3, the five-bit group runs
            // into the next byte, whose top bits are borrowed, or zero bits past the end.
            if (index > 3) {
                int nextByte;
                if ((i + 1) < bytes.length) {
                    // 不进行符号位扩展
                    nextByte = bytes[i + 1] >= 0 ? bytes[i + 1]
                            : (bytes[i + 1] + 256);
                } else {
                    nextByte = 0;
                }
                digit = (currentByte & (0xFF >> index));
                index = (index + 5) % 8;
                digit <<= index;
                digit |= nextByte >> (8 - index);
                i++;
            } else {
                digit = (currentByte >> (8 - (index + 5))) & 0x1F;
                index = (index + 5) % 8;
                if (index == 0) {
                    i++;
                }
            }

            sb.append(base32Chars[digit]);
        }
        return sb.toString();
    }

}
