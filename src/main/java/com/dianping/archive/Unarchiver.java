/*
 * Reads tagged values in order from a byte range through one ByteBuffer, whose position is the
 * shared cursor: each read method consumes exactly one value and leaves the position on the next.
 * readObject asks a DecodingFactory for a model by type hash, then lets the model's decodeFields
 * pull keys with nextField and values with the typed readers until key 0. The model must read or
 * skip every field value, or the cursor falls out of step. skipAny walks any value without
 * building it, and readDPObject uses it to find where an object ends. A null value reads as zero,
 * false, "", an empty array or null, depending on the reader.
 */
package com.dianping.archive;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;

/**
 * Reads the archive format. Every value starts with a tag byte:
 * 'N' null, 'B' boolean (one byte, 1 = true), 'I' int32, 'L' int64, 'D' double,
 * 'S' string (int32 byte length, UTF-8), 'A' array (int32 count, values),
 * 'O' object (uint16 type hash, then fields as uint16 key + value, ended by key 0).
 * Numbers are big-endian. Field keys of named fields are {@link DPObject#hash16(String)}.
 */
public class Unarchiver {
    static final Charset UTF8 = Charset.forName("UTF-8");

    /**
     * Wrapping with an offset starts the position at that offset and puts the limit at offset plus
     * length, so positions are indexes into the caller's array and reads stop at the end of the
     * given range.
     */
    private final ByteBuffer buffer;

    public Unarchiver(byte[] data) {
        this(data, 0, data.length);
    }

    public Unarchiver(byte[] data, int offset, int length) {
        buffer = ByteBuffer.wrap(data, offset, length);
    }

    /**
     * Checks for a byte first, so a value cut off before its tag raises ArchiveException rather
     * than the buffer's unchecked underflow.
     */
    private byte tag() throws ArchiveException {
        if (!buffer.hasRemaining()) {
            throw new ArchiveException("unexpected end of archive");
        }
        return buffer.get();
    }

    /**
     * Bounds a byte length or element count by the bytes left. Each array element takes at least
     * its tag byte, so a larger count can't fit, and this also caps what readers allocate.
     * Example: with 10 bytes left, a length of 12 is rejected.
     */
    private int length() throws ArchiveException {
        int len = buffer.getInt();
        if (len < 0 || len > buffer.remaining()) {
            throw new ArchiveException("invalid length " + len + " at " + buffer.position());
        }
        return len;
    }

    /**
     * The key of the next field of the current object, or 0 when the object ends.
     */
    public int nextField() throws ArchiveException {
        if (buffer.remaining() < 2) {
            throw new ArchiveException("unexpected end of object");
        }
        // Keys are unsigned: bytes 0x80 0x01 read as the short -32767, and the mask turns that
        // into 32769.
        return buffer.getShort() & 0xffff;
    }

    public boolean readBoolean() throws ArchiveException {
        byte t = tag();
        if (t == 'N') {
            return false;
        }
        if (t == 'B') {
            // Any byte other than 1 reads as false.
            return buffer.get() == 1;
        }
        throw new ArchiveException("not a boolean: " + (char) t);
    }

    public int readInt() throws ArchiveException {
        byte t = tag();
        switch (t) {
            case 'N':
                return 0;
            case 'I':
                return buffer.getInt();
            case 'L':
                // Keeps only the low 32 bits of the long, so 2^32 + 5 reads as 5.
                return (int) buffer.getLong();
            case 'D':
                // Truncates toward zero, so 3.9 reads as 3 and -3.9 as -3.
                return (int) buffer.getDouble();
        }
        throw new ArchiveException("not a number: " + (char) t);
    }

    public long readLong() throws ArchiveException {
        byte t = tag();
        switch (t) {
            case 'N':
                return 0;
            case 'I':
                return buffer.getInt();
            case 'L':
                return buffer.getLong();
            case 'D':
                return (long) buffer.getDouble();
        }
        throw new ArchiveException("not a number: " + (char) t);
    }

    public double readDouble() throws ArchiveException {
        byte t = tag();
        switch (t) {
            case 'N':
                return 0;
            case 'I':
                return buffer.getInt();
            case 'L':
                return buffer.getLong();
            case 'D':
                return buffer.getDouble();
        }
        throw new ArchiveException("not a number: " + (char) t);
    }

    /**
     * A null string reads as "".
     */
    public String readString() throws ArchiveException {
        byte t = tag();
        if (t == 'N') {
            return "";
        }
        if (t != 'S') {
            throw new ArchiveException("not a string: " + (char) t);
        }
        int len = length();
        // Decodes straight from the backing array at the cursor. This constructor doesn't move the
        // buffer, so the next line steps past the string bytes.
        String s = new String(buffer.array(), buffer.arrayOffset() + buffer.position(), len, UTF8);
        buffer.position(buffer.position() + len);
        return s;
    }

    public String[] readStringArray() throws ArchiveException {
        byte t = tag();
        if (t == 'N') {
            // A null array reads as an empty array, not null, unlike readDPObjectArray.
            return new String[0];
        }
        if (t != 'A') {
            throw new ArchiveException("not an array: " + (char) t);
        }
        String[] array = new String[length()];
        for (int i = 0; i < array.length; i++) {
            array[i] = readString();
        }
        return array;
    }

    public <T> T[] readArray(DecodingFactory<T> factory) throws ArchiveException {
        byte t = tag();
        if (t == 'N') {
            return factory.createArray(0);
        }
        if (t != 'A') {
            throw new ArchiveException("not an array: " + (char) t);
        }
        T[] array = factory.createArray(length());
        for (int i = 0; i < array.length; i++) {
            array[i] = readObject(factory);
        }
        return array;
    }

    /**
     * A null object reads as null.
     */
    public <T> T readObject(DecodingFactory<T> factory) throws ArchiveException {
        byte t = tag();
        if (t == 'N') {
            return null;
        }
        if (t != 'O') {
            throw new ArchiveException("not an object: " + (char) t);
        }
        // The type hash is unsigned like the field keys. A model that is null or not Decodable
        // stops decoding here, before any of its fields are read.
        T obj = factory.create(buffer.getShort() & 0xffff);
        if (!(obj instanceof Decodable)) {
            throw new ArchiveException("cannot decode " + (obj == null ? "null" : obj.getClass().getName()));
        }
        ((Decodable) obj).decodeFields(this);
        return obj;
    }

    /**
     * The next object value kept undecoded, or null for a null value.
     */
    public DPObject readDPObject() throws ArchiveException {
        // Remembers where the tag starts, so the kept bytes include it.
        int start = buffer.position();
        byte t = tag();
        if (t == 'N') {
            return null;
        }
        if (t != 'O') {
            throw new ArchiveException("not an object: " + (char) t);
        }
        // Rewinds onto the 'O' tag so skipAny walks the whole object. The span from start to the
        // new position is then the object's bytes: an object with no fields takes 5 (tag, 2 hash
        // bytes, 2 key bytes).
        buffer.position(start);
        skipAny();
        return new DPObject(buffer.array(), buffer.arrayOffset() + start, buffer.position() - start);
    }

    /**
     * The objects of an array value kept undecoded; null for a null value.
     */
    public DPObject[] readDPObjectArray() throws ArchiveException {
        byte t = tag();
        if (t == 'N') {
            return null;
        }
        if (t != 'A') {
            throw new ArchiveException("not an array: " + (char) t);
        }
        DPObject[] array = new DPObject[length()];
        for (int i = 0; i < array.length; i++) {
            // Each element must itself be null or an object; null elements stay null in the array.
            array[i] = readDPObject();
        }
        return array;
    }

    /**
     * Where the next read starts, as an index into the bytes given to the constructor.
     */
    public int position() {
        return buffer.position();
    }

    public void skipAny() throws ArchiveException {
        byte t = tag();
        switch (t) {
            case 'N':
                return;
            case 'B':
                buffer.get();
                return;
            case 'I':
                buffer.getInt();
                return;
            case 'L':
            // Both are 8 bytes wide.
            case 'D':
                buffer.getLong();
                return;
            case 'S':
                int len = length();
                buffer.position(buffer.position() + len);
                return;
            case 'A':
                int count = length();
                for (int i = 0; i < count; i++) {
                    skipAny();
                }
                return;
            case 'O':
                // Skips the type hash; after that, each nonzero key is followed by exactly one
                // value.
                buffer.getShort();
                while (nextField() != 0) {
                    skipAny();
                }
                return;
        }
        // The position is already past the tag, so one is subtracted to report where the bad tag
        // byte sits.
        throw new ArchiveException("unknown tag " + (char) t + " at " + (buffer.position() - 1));
    }
}
