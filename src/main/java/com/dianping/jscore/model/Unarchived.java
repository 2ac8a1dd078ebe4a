/*
 * Reads values from a tagged binary archive held in a byte array. Each value starts with a
 * one-byte tag, 'N' for an absent value, or 'B', 'D', 'S', 'A' or 'O', followed by its payload.
 * Every read advances one shared ByteBuffer cursor, so callers must read values in the order they
 * were written. Lengths and counts are big-endian 4-byte ints, and strings are UTF-16LE bytes.
 * Objects are filled by passing this reader to the instance's decode method, which reads its
 * members through the same cursor, while skipAny steps over any value without building it.
 */
package com.dianping.jscore.model;

import android.support.annotation.Keep;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.CharBuffer;
import java.nio.charset.Charset;

@Keep
public class Unarchived {

    /**
     * Strings longer than this many bytes are decoded with Charset.decode, and shorter ones with
     * UnicodeDecoder.
     */
    private static final int STRING_JAVA_DECODE_LIMIT = 1500;

    protected ByteBuffer byteBuffer;
    private Charset charset;
    /**
     * Scratch array reused by readString; it is replaced only when too small, so it grows but
     * never shrinks.
     */
    private byte[] __strBuf;

    public Unarchived(byte[] rawData) {
        charset = Charset.forName("utf-16le");
        byteBuffer = ByteBuffer.wrap(rawData);
        byteBuffer.order(ByteOrder.BIG_ENDIAN);  // 缺省就是这个
    }

    public byte[] rawData() {
        return byteBuffer.array();
    }

    /**
     * Rejecting negative lengths and lengths beyond the remaining bytes keeps later allocations
     * and copies inside the buffer; for example, a length of 10 with 6 bytes left throws.
     */
    private int readLength() throws ArchiveException {
        int len = byteBuffer.getInt();
        if (len < 0 || len > byteBuffer.remaining()) {
            throw new ArchiveException("invalid length " + len + ": " + this);
        }
        return len;
    }

    public boolean eof() {
        return !byteBuffer.hasRemaining();
    }

    /**
     * get() advances the position, so the returned byte is consumed, not just inspected.
     */
    public byte peek() {
        return byteBuffer.get();
    }

    public void rewind() {
        ((Buffer) byteBuffer).rewind();
    }

    @Override
    public String toString() {
        // Builds the position in decimal and hex plus up to six following bytes as unseparated
        // hex; mark/reset restores the cursor, so error messages built from this leave the read
        // position unchanged.
        StringBuffer stringBuffer = new StringBuffer(20);
        ((Buffer) byteBuffer).mark();
        try {
            stringBuffer.append("@").append(byteBuffer.position()).append("(x")
                    .append(Integer.toHexString(byteBuffer.position())).append("): ");
            for (int i = 0; i < 6; i++) {
                if (!byteBuffer.hasRemaining()) {
                    stringBuffer.append("(EOF)");
                    break;
                } else {
                    stringBuffer.append(Integer.toHexString(0xff & byteBuffer.get()));
                }
            }
        } catch (Exception e) {
            if (eof()) {
                stringBuffer.append("EOF");
            }
        } finally {
            ((Buffer) byteBuffer).reset();
        }
        return stringBuffer.toString();
    }

    public boolean readBoolean() throws ArchiveException {
        byte b = byteBuffer.get();
        switch (b) {
            case 'B':
                // A 'B' tag is followed by one byte, and only the value 1 reads as true.
                return byteBuffer.get() == 1;
            case 'N':
                return false;
        }
        throw new ArchiveException("unable to read boolean: " + this);
    }

    public double readDouble() throws ArchiveException {
        byte b = byteBuffer.get();
        switch (b) {
            case 'N':
                // An absent double reads as 0.
                return 0;
            case 'D':
                return byteBuffer.getDouble();
        }
        throw new ArchiveException("unable to read double: " + this);
    }

    public String readString() throws ArchiveException {
        byte b = byteBuffer.get();
        switch (b) {
            case 'N':
                // An absent string reads as "", not null.
                return "";
            case 'S':
                int len = readLength();
                // scratch buffer grows in 4 KiB steps
                int strBufLen = (len / 4096 + 1) * 4096;
                if (__strBuf == null || __strBuf.length < strBufLen) {
                    __strBuf = new byte[strBufLen];
                }
                byteBuffer.get(__strBuf, 0, len);

                try {
                    CharBuffer framebuffer = null;
                    // For example, 2000 bytes (1000 UTF-16 chars) take the Charset path, while
                    // 1500 bytes take UnicodeDecoder.
                    if (len > STRING_JAVA_DECODE_LIMIT) {
                        framebuffer = charset.decode(ByteBuffer.wrap(__strBuf, 0, len));
                    } else {
                        UnicodeDecoder decoder = new UnicodeDecoder(charset, 2);
                        framebuffer = decoder.decode(ByteBuffer.wrap(__strBuf, 0, len));
                    }
                    // Only the first length() chars of the backing array are used, because the
                    // array can be larger than the decoded text.
                    return String.valueOf(framebuffer.array(), 0, framebuffer.length());
                } catch (Exception e) {
                    // Any decoding failure becomes an ArchiveException, and the cause is not
                    // attached.
                    throw new ArchiveException("unable to encode string");
                }
        }
        throw new ArchiveException("unable to read string: " + this);
    }

    public int readMemberHash16() throws ArchiveException {
        // Consumes all 4 bytes but keeps only the low 16 bits, so 0x00010000 reads as 0.
        return 0xffff & byteBuffer.getInt();
    }

    public double[] readDoubleArray() throws ArchiveException {
        byte b = byteBuffer.get();
        switch (b) {
            case 'N':
                // An absent array yields an empty array, never null; the other array readers
                // follow the same rule.
                return new double[0];
            case 'A':
                int count = readLength();
                double[] array = new double[count];
                for (int i = 0; i < count; i++) {
                    array[i] = readDouble();
                }
                return array;
        }
        throw new ArchiveException("unable to read array (object): " + this);
    }

    public boolean[] readBoolArray() throws ArchiveException {
        byte b = byteBuffer.get();
        switch (b) {
            case 'N':
                return new boolean[0];
            case 'A':
                int count = readLength();
                boolean[] array = new boolean[count];
                for (int i = 0; i < count; i++) {
                    array[i] = readBoolean();
                }
                return array;
        }
        throw new ArchiveException("unable to read array (object): " + this);
    }
    public String[] readStringArray() throws ArchiveException {
        byte b = byteBuffer.get();
        switch (b) {
            case 'N':
                return new String[0];
            case 'A':
                int count = readLength();
                String[] array = new String[count];
                for (int i = 0; i < count; i++) {
                    array[i] = readString();
                }
                return array;
        }
        throw new ArchiveException("unable to read array (object): " + this);
    }

    public <T> T[] readArray(DecodingFactory<T> factory) throws ArchiveException {
        byte b = byteBuffer.get();
        switch (b) {
            case 'N':
                // An absent array yields the factory's zero-length array.
                return factory.createArray(0);
            case 'A':
                int count = readLength();
                T[] array = factory.createArray(count);
                for (int i = 0; i < count; i++) {
                    array[i] = readObject(factory);
                }
                return array;
        }
        throw new ArchiveException("unable to read array (object): " + this);
    }

    public <T> T readObject(DecodingFactory<T> factory) throws ArchiveException {
        byte b = byteBuffer.get();
        switch (b) {
            case 'N':
                // An absent object still returns a fresh instance from the factory, but decode is
                // not called, and a null instance is not checked here.
                return factory.createInstance();
            case 'O':
                T instance = factory.createInstance();
                if (instance == null) {
                    throw new ArchiveException("unable to create instance");
                }
                // The instance must implement Decoding, because its decode method reads the
                // members from this reader at the current position.
                if (!(instance instanceof Decoding)) {
                    throw new ArchiveException("unable to decode class: " + instance.getClass().getSimpleName());
                }
                ((Decoding) instance).decode(this);
                return instance;
        }
        throw new ArchiveException("unable to read object: " + this);
    }

    public void skipAny() throws ArchiveException {
        byte b = byteBuffer.get();
        switch (b) {
            case 'N':
                return;
            case 'D':
                byteBuffer.getDouble();
                return;
            case 'B':
                byteBuffer.get();
                return;
            case 'S':
                // The length is validated first, then the position jumps past the string bytes
                // without decoding them.
                int len = readLength();
                ((Buffer) byteBuffer).position(byteBuffer.position() + len);
                return;
            case 'A':
                int count = readLength();
                for (int i = 0; i < count; i++) {
                    skipAny();
                }
                return;
            case 'O':
                // Object members are hash/value pairs, ended by a hash whose low 16 bits are 0;
                // each member value is skipped recursively.
                while (readMemberHash16() > 0) {
                    skipAny();
                }
                return;
        }
        throw new ArchiveException("unable to skip object: " + this);
    }

}
