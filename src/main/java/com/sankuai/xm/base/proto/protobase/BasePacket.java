package com.sankuai.xm.base.proto.protobase;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

/**
 * Binary packet: a fixed header of getSize() bytes, then the body, big-endian. Strings are a
 * short length and UTF-8 bytes, byte arrays an int length and the bytes, arrays and maps an int
 * count and their items. Subclasses write the body fields, then call encode of their header class,
 * which fills the header in; decode reads the header, then the subclass reads the fields in the
 * same order.
 */
public abstract class BasePacket implements ProtoCodec {
    private static final Charset UTF8 = Charset.forName("UTF-8");

    protected ByteBuffer outBuffer;
    protected ByteBuffer inBuffer;

    public abstract byte[] encode();

    public abstract void decode(byte[] b);

    private void ensure(int more) {
        if (outBuffer == null) {
            outBuffer = ByteBuffer.allocate(Math.max(256, getSize() + more));
            ((Buffer) outBuffer).position(getSize());
        }
        if (outBuffer.remaining() < more) {
            ByteBuffer bigger = ByteBuffer.allocate(Math.max(outBuffer.capacity() * 2, outBuffer.position() + more));
            ((Buffer) outBuffer).flip();
            bigger.put(outBuffer);
            outBuffer = bigger;
        }
    }

    /**
     * Makes sure the out buffer exists (header included) and has room for extra more bytes.
     */
    protected void finishBody(int extra) {
        ensure(extra);
    }

    protected void writeByte(byte v) {
        ensure(1);
        outBuffer.put(v);
    }

    protected void writeShort(short v) {
        ensure(2);
        outBuffer.putShort(v);
    }

    protected void writeInt(int v) {
        ensure(4);
        outBuffer.putInt(v);
    }

    protected void writeLong(long v) {
        ensure(8);
        outBuffer.putLong(v);
    }

    protected void writeString(String v) {
        byte[] bytes = v == null ? new byte[0] : v.getBytes(UTF8);
        ensure(2 + bytes.length);
        outBuffer.putShort((short) bytes.length);
        outBuffer.put(bytes);
    }

    protected void writeBytes(byte[] v) {
        int len = v == null ? 0 : v.length;
        ensure(4 + len);
        outBuffer.putInt(len);
        if (len > 0) {
            outBuffer.put(v);
        }
    }

    protected void writeBytesArray(byte[][] v) {
        int count = v == null ? 0 : v.length;
        writeInt(count);
        for (int i = 0; i < count; i++) {
            writeBytes(v[i]);
        }
    }

    protected byte readByte() {
        return inBuffer.get();
    }

    protected short readShort() {
        return inBuffer.getShort();
    }

    protected int readInt() {
        return inBuffer.getInt();
    }

    protected long readLong() {
        return inBuffer.getLong();
    }

    protected String readString() {
        int len = inBuffer.getShort() & 0xFFFF;
        byte[] bytes = new byte[len];
        inBuffer.get(bytes);
        return new String(bytes, UTF8);
    }

    protected byte[] readBytes() {
        int len = inBuffer.getInt();
        byte[] bytes = new byte[len];
        inBuffer.get(bytes);
        return bytes;
    }

    protected byte[][] readBytesArray() {
        int count = inBuffer.getInt();
        byte[][] arrays = new byte[count][];
        for (int i = 0; i < count; i++) {
            arrays[i] = readBytes();
        }
        return arrays;
    }

    /**
     * Reads a map whose key and value types are those of the two sample values (Short, Integer,
     * Long, Byte or String).
     */
    @SuppressWarnings("unchecked")
    protected <K, V> Map<K, V> readMap(K keySample, V valueSample) {
        int count = inBuffer.getInt();
        Map<K, V> map = new HashMap<>();
        for (int i = 0; i < count; i++) {
            K key = (K) readValue(keySample);
            V value = (V) readValue(valueSample);
            map.put(key, value);
        }
        return map;
    }

    private Object readValue(Object sample) {
        if (sample instanceof Short) {
            return readShort();
        } else if (sample instanceof Integer) {
            return readInt();
        } else if (sample instanceof Long) {
            return readLong();
        } else if (sample instanceof Byte) {
            return readByte();
        } else if (sample instanceof String) {
            return readString();
        }
        throw new IllegalArgumentException("unsupported map type " + sample);
    }
}
