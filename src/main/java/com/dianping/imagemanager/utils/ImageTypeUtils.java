/*
 * Detects the image format from the leading bytes of a file, content URI or byte array, without
 * decoding. The path overload reads up to 32 bytes and passes them, with the count actually read,
 * to the same signature check the array overload uses. Each format checks a minimum length before
 * reading its fixed offsets, so short or empty data falls through to UNKNOWN instead of throwing.
 */
package com.dianping.imagemanager.utils;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Tells the image format from the first bytes of the data.
 */
public class ImageTypeUtils {

    public enum ImageType {
        UNKNOWN, JPEG, PNG, PNG_A, GIF, BMP, SIMPLE_WEBP, LOSSLESS_WEBP, EXTENDED_WEBP_WITH_ALPHA, ANIMATED_WEBP
    }

    public static ImageType getImageType(String filePath) {
        InputStream in = null;
        try {
            in = StreamOpener.isContentUri(filePath) ? StreamOpener.openStream(filePath) : new FileInputStream(filePath);
            if (in == null) {
                return ImageType.UNKNOWN;
            }
            byte[] head = new byte[32];
            int n = 0;
            int r;
            // read may return fewer bytes than asked, so this loops until 32 bytes or end of
            // stream; only the first n bytes are valid.
            while (n < head.length && (r = in.read(head, n, head.length - n)) > 0) {
                n += r;
            }
            return getImageType(head, n);
        } catch (IOException e) {
            // Any read failure counts as UNKNOWN, and the finally block closes the stream either
            // way.
            return ImageType.UNKNOWN;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    public static ImageType getImageType(byte[] data) {
        return data == null ? ImageType.UNKNOWN : getImageType(data, data.length);
    }

    static ImageType getImageType(byte[] b, int len) {
        // JPEG starts with the SOI marker FF D8, followed by the FF of the next marker.
        if (len >= 3 && (b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xd8 && (b[2] & 0xff) == 0xff) {
            return ImageType.JPEG;
        }
        // The PNG signature starts with 0x89 then "PNG"; 26 bytes are needed to reach the IHDR
        // colour type.
        if (len >= 26 && (b[0] & 0xff) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G') {
            // IHDR colour type at byte 25: 4 and 6 carry an alpha channel
            int colorType = b[25] & 0xff;
            return colorType == 4 || colorType == 6 ? ImageType.PNG_A : ImageType.PNG;
        }
        // Both GIF87a and GIF89a begin with "GIF8".
        if (len >= 6 && b[0] == 'G' && b[1] == 'I' && b[2] == 'F' && b[3] == '8') {
            return ImageType.GIF;
        }
        if (len >= 2 && b[0] == 'B' && b[1] == 'M') {
            return ImageType.BMP;
        }
        // A WebP file is a RIFF container with form type "WEBP" at offset 8 and a chunk tag at
        // offset 12. Offset 20 is the VP8X flags byte, so 21 bytes are required.
        if (len >= 21 && b[0] == 'R' && b[1] == 'I' && b[2] == 'F' && b[3] == 'F'
                && b[8] == 'W' && b[9] == 'E' && b[10] == 'B' && b[11] == 'P') {
            if (b[12] == 'V' && b[13] == 'P' && b[14] == '8') {
                if (b[15] == ' ') {
                    return ImageType.SIMPLE_WEBP;
                }
                if (b[15] == 'L') {
                    return ImageType.LOSSLESS_WEBP;
                }
                if (b[15] == 'X') {
                    // VP8X flags: bit 1 animation, bit 4 alpha
                    int flags = b[20] & 0xff;
                    if ((flags & 0x02) != 0) {
                        return ImageType.ANIMATED_WEBP;
                    }
                    // Flags 0x10 give EXTENDED_WEBP_WITH_ALPHA. Flags 0x12 give ANIMATED_WEBP,
                    // since animation is checked first. Flags 0x00 are treated like SIMPLE_WEBP.
                    return (flags & 0x10) != 0 ? ImageType.EXTENDED_WEBP_WITH_ALPHA : ImageType.SIMPLE_WEBP;
                }
            }
        }
        return ImageType.UNKNOWN;
    }
}
