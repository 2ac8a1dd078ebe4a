package com.dianping.archive;

import java.util.Arrays;

/**
 * One archive object kept as bytes: it is read lazily by field name or decoded into a model.
 */
public class DPObject {
    private final byte[] bytes;

    public DPObject(byte[] data, int offset, int length) {
        this.bytes = Arrays.copyOfRange(data, offset, offset + length);
    }

    public static DPObject fromBytes(byte[] data, int offset, int length) {
        return new DPObject(data, offset, length);
    }

    /**
     * The field key of a field name: the name's hash folded to 16 bits, never 0.
     */
    public static int hash16(String name) {
        int h = name.hashCode();
        int k = (h ^ (h >>> 16)) & 0xffff;
        return k == 0 ? 1 : k;
    }

    public byte[] toByteArray() {
        return bytes.clone();
    }

    public <T> T decodeToObject(DecodingFactory<T> factory) throws ArchiveException {
        return new Unarchiver(bytes).readObject(factory);
    }

    /**
     * An unarchiver placed on the value of the named field, or null when the object lacks it.
     */
    private Unarchiver seek(String name) {
        try {
            Unarchiver u = new Unarchiver(bytes, 3, bytes.length - 3);
            int key = hash16(name);
            for (int k = u.nextField(); k != 0; k = u.nextField()) {
                if (k == key) {
                    return u;
                }
                u.skipAny();
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    public String getString(String name) {
        Unarchiver u = seek(name);
        try {
            return u == null ? null : u.readString();
        } catch (ArchiveException e) {
            return null;
        }
    }

    public String[] getStringArray(String name) {
        Unarchiver u = seek(name);
        try {
            return u == null ? null : u.readStringArray();
        } catch (ArchiveException e) {
            return null;
        }
    }

    public int getInt(String name) {
        Unarchiver u = seek(name);
        try {
            return u == null ? 0 : u.readInt();
        } catch (ArchiveException e) {
            return 0;
        }
    }
}
