package com.dianping.imagemanager.utils;

import android.annotation.TargetApi;
import android.media.ExifInterface;

import java.io.FileDescriptor;

/**
 * Converts EXIF orientation into a clockwise rotation in degrees. Mirrored or unknown orientations
 * give 0.
 */
public class ImageOrientation {

    /**
     * The FileDescriptor constructor of ExifInterface needs API 24. Any failure, including a
     * missing constructor, gives 0.
     */
    @TargetApi(24)
    public static int readDescriptorOrientation(FileDescriptor descriptor) {
        try {
            ExifInterface exif = new ExifInterface(descriptor);
            return orientationFromExif(exif);
        } catch (Throwable e) {
            e.printStackTrace();
            return 0;
        }
    }

    static int orientationFromExif(ExifInterface exif) {
        int degrees;
        // A missing tag defaults to 1 (normal). Only 3, 6 and 8 map to a rotation.
        switch (exif.getAttributeInt("Orientation", 1)) {
            case 3:
                degrees = 180;
                break;
            case 4:
            case 5:
            case 7:
            default:
                degrees = 0;
                break;
            case 6:
                degrees = 90;
                break;
            case 8:
                degrees = 270;
        }

        return degrees;
    }

    /**
     * Reads the orientation from the JPEG image specified by byte array.
     * Returns 0 if no useful exif information is found.
     */
    public static int readJpegOrientation(byte[] data) {
        // Null data, or data with no usable orientation tag, ends at the final return 0.
        if (data != null) {
            // Look for the APP1 segment that carries the EXIF data.
            int offset = 0;
            int exifLength = 0;
            label:
            while (offset + 3 < data.length) {
                // Every marker starts with a 0xff byte.
                if ((data[offset++] & 0xff) != 0xff) {
                    // Bytes that are not a marker mean the stream is not parsable JPEG, so
                    // scanning stops.
                    break label;
                }
                int marker = data[offset] & 0xff;

                // Skip extraneous 0xff bytes.
                if (marker == 0xff) {
                    // Offset now sits on this extra 0xff, so the next pass reads it again as a
                    // marker prefix. A run of padding bytes is eaten one at a time.
                    continue;
                }
                offset++;

                // Markers without a data segment are skipped.
                if (marker == 0xD8 || marker == 0x01) {
                    continue;
                }
                // End of image or start of scan: no EXIF data follows.
                if (marker == 0xD9 || marker == 0xDA) {
                    break label;
                }

                // Read the segment length.
                int header = readUnsignedInt(data, offset, 2, false);
                // The length counts its own two bytes, so anything under 2 is invalid. The segment
                // must also end inside the array.
                if (header < 2 || offset + header > data.length) {
                    break label;
                }

                // APP1 segment with the Exif identifier.
                if ((marker == 0xe1) && header >= 8
                    && readUnsignedInt(data, offset + 2, 4, false) == 0x45786966 // "Exif"
                    && readUnsignedInt(data, offset + 6, 2, false) == 0) {
                    // Skips length(2) + "Exif"(4) + two zero bytes = 8, landing on the TIFF
                    // header. exifLength is then the bytes from there to the segment end.
                    offset += 8;
                    exifLength = header - 8;
                    break;
                }

                // Skip other segments.
                offset += header;
            }

            // More than the 8-byte TIFF header is needed before any IFD can follow.
            if (exifLength > 8) {
                // Read the TIFF header.
                int header = readUnsignedInt(data, offset, 4, false);

                // Check for good byte order marker and read little/big endian.
                if (header == 0x4d4d002a || header == 0x49492a00) {
                    boolean littleEndian = (header == 0x49492a00);

                    // Read the offset of the first IFD relative to the TIFF header.
                    int ifdOffset = readUnsignedInt(data, offset + 4, 4, littleEndian) + 2;
                    if (ifdOffset < 10 || ifdOffset > exifLength) {
                        return 0;
                    }

                    offset += ifdOffset;
                    exifLength -= ifdOffset;
                    // Number of entries in the IFD.
                    int tagCount = readUnsignedInt(data, offset - 2, 2, littleEndian);

                    // Each IFD entry is 12 bytes: tag(2), type(2), count(4), value(4). The loop
                    // stops when fewer than 12 bytes remain.
                    while (tagCount-- > 0 && exifLength >= 12) {
                        // Read the tag.
                        int tag = readUnsignedInt(data, offset, 2, littleEndian);
                        if (tag == 0x0112) {
                            // The orientation is a SHORT held in the first two bytes of the value
                            // field at +8.
                            switch (readUnsignedInt(data, offset + 8, 2, littleEndian)) {
                                default:
                                    return 0;
                                case 8:
                                    return 270;
                                case 3:
                                    return 180;
                                case 6:
                                    return 90;
                            }
                        }
                        offset += 12;
                        exifLength -= 12;
                    }
                }
            }
        }
        return 0;
    }

    /**
     * Reads an unsigned value of the given number of bytes at the given offset.
     */
    private static int readUnsignedInt(byte[] data, int offset, int bytes,
                                       boolean littleEndian) {
        // For little-endian, reading starts at the last byte and walks backwards. Bytes still
        // accumulate most significant first, e.g. 2a 00 reads as 0x002a.
        int increment = 1;
        if (littleEndian) {
            offset += bytes - 1;
            increment = -1;
        }
        int value = 0;
        while (bytes-- > 0) {
            value = value << 8 | (data[offset] & 0xff);
            offset += increment;
        }
        return value;
    }
}
