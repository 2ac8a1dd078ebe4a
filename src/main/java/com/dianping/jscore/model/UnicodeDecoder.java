/*
 * Reads each fixed-width code unit of a buffer as one char, choosing the byte order from the
 * charset name: little-endian unless the name contains "BE".
 */
package com.dianping.jscore.model;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.CharBuffer;
import java.nio.charset.Charset;

/**
 * Decodes short strings of fixed-width code units (UTF-16) without going through a CharsetDecoder.
 */
public class UnicodeDecoder {
    private final boolean littleEndian;
    private final int unitSize;

    public UnicodeDecoder(Charset charset, int unitSize) {
        this.littleEndian = !charset.name().toUpperCase().contains("BE");
        this.unitSize = unitSize;
    }

    public CharBuffer decode(ByteBuffer in) {
        // slice() reads from a view, so the caller's buffer position is left untouched.
        ByteBuffer bytes = in.slice().order(littleEndian ? ByteOrder.LITTLE_ENDIAN : ByteOrder.BIG_ENDIAN);
        // Trailing bytes that do not fill a unit are ignored: 5 bytes with unitSize 2 give 2
        // chars.
        char[] chars = new char[bytes.remaining() / unitSize];
        for (int i = 0; i < chars.length; i++) {
            chars[i] = bytes.getChar();
        }
        return CharBuffer.wrap(chars);
    }
}
