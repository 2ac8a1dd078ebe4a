/*
 * Frames a packet with a 24-byte header that a CRC32 checksum protects, in both directions.
 * Subclasses write their body first and then call encode, which writes the header fields at fixed
 * offsets, assigns a request sequence if none is set, checksums the whole packet with the checksum
 * field zeroed, and returns the bytes. On receipt, decode reads the header fields and subclasses
 * then read their body. The static helpers check or parse raw bytes without an instance.
 */
package com.sankuai.xm.base.proto.protobase;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.zip.CRC32;

public class CrcPacket extends BasePacket {

    /**
     * Shared by every instance; only nextSeq changes it, and only while holding the class lock.
     */
    private static volatile int seq = 0;

    /**
     * Holds the header that encode writes or decode reads; the setters fill it before encoding.
     */
    private Header2 header = new Header2();

    public void setUri(int uri) {
        header.uri = uri;
    }

    public void setAppId(short appId) {
        header.appId = appId;
    }

    public void setRequestSeq(int rseq) {
        header.requestSeq = rseq;
    }

    public void setExtra(int extra) {
        header.extra = extra;
    }

    public Header2 getHeader() {
        return header;
    }

    @Override
    public byte[] encode() {
        finishBody(0);
        // The position after the body counts from offset 0, so the length field covers both header
        // and body.
        header.length = outBuffer.position();
        // Header fields go at absolute offsets 0 to 23 and overwrite whatever is there, so the
        // body must start at offset 24 or later.
        outBuffer.putInt(0, header.length);
        outBuffer.putInt(4, header.uri);
        outBuffer.putShort(8, header.appId);
        outBuffer.putShort(10, header.version);
        // The checksum slot is zeroed before the CRC is computed, because the CRC covers the
        // packet with this field set to 0; isValid zeroes it the same way before it recomputes.
        outBuffer.putInt(12, 0);

        // A positive sequence set by the caller is kept; zero or a negative value gets a fresh one
        // from nextSeq.
        if (header.requestSeq <= 0) {
            header.requestSeq = nextSeq();
        }
        outBuffer.putInt(16, header.requestSeq);
        outBuffer.putInt(20, header.extra);

        // The packet is copied out once to compute the CRC and again after the CRC is stored at
        // offset 12, so the returned bytes carry the checksum.
        byte[] buffer = new byte[header.length];
        ((Buffer) outBuffer).position(0);
        outBuffer.get(buffer);
        int crcvalue = crc32(buffer);
        outBuffer.putInt(12, crcvalue);
        header.crc32 = crcvalue;
        ((Buffer) outBuffer).position(0);
        outBuffer.get(buffer);
        outBuffer = null;
        return buffer;
    }

    @Override
    public void decode(byte[] b) {
        // Subclasses call this first and then read their body fields in the order their encode
        // wrote them.
        inBuffer = ByteBuffer.wrap(b);
        header.length = readInt();
        header.uri = readInt();
        header.appId = readShort();
        header.version = readShort();
        header.crc32 = readInt();
        header.requestSeq = readInt();
        header.extra = readInt();
    }

    @Override
    public void setBuffer(ByteBuffer buffer) {
        // Only attaches the buffer; unlike decode, it reads no header fields.
        this.inBuffer = buffer;
    }

    @Override
    public int getSize() {
        return 24; //packet header size
    }

    private static int nextSeq() {
        synchronized (CrcPacket.class) {
            // The sequence stays positive. After Integer.MAX_VALUE the increment overflows to
            // Integer.MIN_VALUE, and the check resets it to 1.
            seq++;
            if (seq <= 0) {
                seq = 1;
            }
            return seq;
        }
    }

    private static int crc32(byte[] b) {
        // Returns 0 for null input. CRC32 gives an unsigned 32-bit value in a long, and the cast
        // keeps the low 32 bits, so 4294967295 becomes -1, which matches the signed int stored at
        // offset 12.
        int value = 0;
        try {
            if (b != null) {
                CRC32 crc = new CRC32();
                crc.update(b);
                value = (int) crc.getValue();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Reads the stored CRC, zeroes that field, recomputes CRC32 over the entire array, then
     * restores the stored value. The caller's array is changed in place during the check, and
     * content must hold exactly one packet because every byte is checksummed. Returns false for
     * null input or input shorter than 24 bytes.
     */
    public static boolean isValid(byte[] content) {
        boolean ret = false;
        try {
            if (content != null && content.length >= 24) {
                ByteBuffer buffer = ByteBuffer.wrap(content);
                int value = buffer.getInt(12);
                buffer.putInt(12, 0);
                // array() returns content itself, because the buffer wraps it.
                byte[] b = buffer.array();
                int crcvalue = crc32(b);
                buffer.putInt(12, value);
                if (value == crcvalue) {
                    ret = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Uses the same steps as isValid but returns the recomputed CRC, or 0 for null input or input
     * shorter than 24 bytes.
     */
    public static int getCrc(byte[] content) {
        int crcvalue = 0;
        try {
            if (content != null && content.length >= 24) {
                ByteBuffer buffer = ByteBuffer.wrap(content);
                int value = buffer.getInt(12);
                buffer.putInt(12, 0);
                byte[] b = buffer.array();
                crcvalue = crc32(b);
                buffer.putInt(12, value);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return crcvalue;
    }

    /**
     * Reads by absolute offsets without checking the CRC; returns null when content is null or
     * shorter than 24 bytes.
     */
    public static Header2 parseHeader(byte[] content) {
        Header2 header = null;
        try {
            if (content != null && content.length >= 24) {
                header = new Header2();
                ByteBuffer buffer = ByteBuffer.wrap(content);
                header.length = buffer.getInt(0);
                header.uri = buffer.getInt(4);
                header.appId = buffer.getShort(8);
                header.version = buffer.getShort(10);
                header.crc32 = buffer.getInt(12);
                header.requestSeq = buffer.getInt(16);
                header.extra = buffer.getInt(20);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return header;
    }

    /**
     * Field widths give the 24-byte layout: 4+4+2+2+4+4+4 bytes at offsets 0, 4, 8, 10, 12, 16,
     * 20.
     */
    public static class Header2 {
        public int length;
        public int uri;
        public short appId;
        public short version = 0;
        public int crc32;
        public int requestSeq;
        public int extra;

        @Override
        public String toString() {
            String str = "";
            try {
                str = String.format("len:%d uri:%d appid:%d version:%d crc32:%d requestseq=%d extra=%d", length, uri, appId, version, crc32, requestSeq, extra);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return str;
        }
    }
}
