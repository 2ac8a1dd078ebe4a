/*
 * Finds the ZIP end record near the file's end and follows its central directory offset to the APK
 * Signing Block just before it. It then walks that block's id-value pairs for the channel id.
 */
package com.meituan.android.walle;

import android.content.Context;

import java.io.IOException;
import java.io.RandomAccessFile;

import org.json.JSONObject;

/**
 * Reads the channel written into the APK Signing Block (pair id 0x71777777, a JSON object with
 * "channel"). Returns null when the APK has no such block.
 */
public final class WalleChannelReader {
    private static final int CHANNEL_BLOCK_ID = 0x71777777;

    private WalleChannelReader() {
    }

    public static String getChannel(Context context) {
        try {
            RandomAccessFile apk = new RandomAccessFile(context.getApplicationInfo().sourceDir, "r");
            try {
                byte[] value = findBlock(apk, CHANNEL_BLOCK_ID);
                return value == null ? null : new JSONObject(new String(value, "UTF-8")).optString("channel", null);
            } finally {
                apk.close();
            }
        } catch (Exception e) {
            // Any failure, from an unreadable file to bad JSON, ends in null.
            return null;
        }
    }

    private static byte[] findBlock(RandomAccessFile apk, int id) throws IOException {
        long length = apk.length();
        // The end record is at least 22 bytes and may carry a comment of up to 0xffff bytes, so
        // its start is searched backwards over that range.
        for (long eocd = length - 22; eocd >= 0 && eocd >= length - 22 - 0xffff; eocd--) {
            apk.seek(eocd);
            if (Integer.reverseBytes(apk.readInt()) != 0x06054b50) {
                continue;
            }
            apk.seek(eocd + 16);
            long centralDirectory = Integer.reverseBytes(apk.readInt()) & 0xffffffffL;
            if (centralDirectory < 32) {
                return null;
            }
            // The block ends with its 8-byte size and 16-byte magic directly before the central
            // directory.
            apk.seek(centralDirectory - 24);
            long blockSize = Long.reverseBytes(apk.readLong());
            byte[] magic = new byte[16];
            apk.readFully(magic);
            if (!"APK Sig Block 42".equals(new String(magic, "US-ASCII"))) {
                return null;
            }
            // Skips the block's leading size field: with the directory at 1000 and size 100, pairs
            // run from 900 to 976.
            long position = centralDirectory - blockSize;
            while (position + 12 <= centralDirectory - 24) {
                apk.seek(position);
                long pairLength = Long.reverseBytes(apk.readLong());
                if (Integer.reverseBytes(apk.readInt()) == id) {
                    byte[] value = new byte[(int) (pairLength - 4)];
                    apk.readFully(value);
                    return value;
                }
                // Each pair is an 8-byte length, covering the 4-byte id and the value, followed by
                // that many bytes.
                position += 8 + pairLength;
            }
            return null;
        }
        return null;
    }
}
