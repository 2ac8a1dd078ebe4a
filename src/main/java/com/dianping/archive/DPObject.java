package com.dianping.archive;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One archive object kept as bytes: it is read lazily by field name or decoded into a model.
 * Objects are also built field by field ({@link #edit()}) and kept in parcels or cache files.
 */
public class DPObject implements Parcelable {
    private final byte[] bytes;

    public DPObject(byte[] data, int offset, int length) {
        this.bytes = Arrays.copyOfRange(data, offset, offset + length);
    }

    /**
     * An object with no fields.
     */
    public DPObject() {
        this(new byte[]{'O', 0, 0, 0, 0}, 0, 5);
    }

    public static final Creator<DPObject> CREATOR = new Creator<DPObject>() {
        @Override
        public DPObject createFromParcel(Parcel in) {
            byte[] data = in.createByteArray();
            return data == null ? null : new DPObject(data, 0, data.length);
        }

        @Override
        public DPObject[] newArray(int size) {
            return new DPObject[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeByteArray(bytes);
    }

    /**
     * Whether the bytes hold one whole archive object.
     */
    public boolean isValid() {
        try {
            Unarchiver u = new Unarchiver(bytes);
            return bytes.length > 0 && bytes[0] == 'O' && u.readDPObject() != null && u.position() == bytes.length;
        } catch (Exception e) {
            return false;
        }
    }

    public long getLong(String name) {
        Unarchiver u = seek(name);
        try {
            return u == null ? 0 : u.readLong();
        } catch (ArchiveException e) {
            return 0;
        }
    }

    public boolean getBoolean(String name) {
        Unarchiver u = seek(name);
        try {
            return u != null && u.readBoolean();
        } catch (ArchiveException e) {
            return false;
        }
    }

    /**
     * The objects of an array field; null when the object lacks it.
     */
    public DPObject[] getArray(String name) {
        Unarchiver u = seek(name);
        try {
            return u == null ? null : u.readDPObjectArray();
        } catch (ArchiveException e) {
            return null;
        }
    }

    /**
     * A builder that starts with this object's type and fields; a field put again replaces the
     * old value.
     */
    public Builder edit() {
        Builder builder = new Builder(bytes.length > 2 ? ((bytes[1] & 0xff) << 8) | (bytes[2] & 0xff) : 0);
        try {
            Unarchiver u = new Unarchiver(bytes, 3, bytes.length - 3);
            for (int k = u.nextField(); k != 0; k = u.nextField()) {
                int start = u.position();
                u.skipAny();
                builder.fields.put(k, Arrays.copyOfRange(bytes, start, u.position()));
            }
        } catch (Exception ignored) {
        }
        return builder;
    }

    /**
     * Builds an object: the put methods put fields, build() gives the object.
     */
    public static class Builder {
        private final int type;
        private final Map<Integer, byte[]> fields = new LinkedHashMap<>();

        Builder(int type) {
            this.type = type;
        }

        private Builder put(String name, Object value) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try {
                write(new DataOutputStream(bytes), value);
            } catch (IOException impossible) {
                throw new IllegalStateException(impossible);
            }
            fields.put(hash16(name), bytes.toByteArray());
            return this;
        }

        private static void write(DataOutputStream out, Object v) throws IOException {
            if (v == null) {
                out.writeByte('N');
            } else if (v instanceof Boolean) {
                out.writeByte('B');
                out.writeByte((Boolean) v ? 1 : 0);
            } else if (v instanceof Integer) {
                out.writeByte('I');
                out.writeInt((Integer) v);
            } else if (v instanceof Long) {
                out.writeByte('L');
                out.writeLong((Long) v);
            } else if (v instanceof String) {
                byte[] s = ((String) v).getBytes(Unarchiver.UTF8);
                out.writeByte('S');
                out.writeInt(s.length);
                out.write(s);
            } else if (v instanceof DPObject) {
                out.write(((DPObject) v).bytes);
            } else {
                Object[] array = (Object[]) v;
                out.writeByte('A');
                out.writeInt(array.length);
                for (Object item : array) {
                    write(out, item);
                }
            }
        }

        public Builder putString(String name, String value) {
            return put(name, value);
        }

        public Builder putLong(String name, long value) {
            return put(name, value);
        }

        public Builder putInt(String name, int value) {
            return put(name, value);
        }

        public Builder putBoolean(String name, boolean value) {
            return put(name, value);
        }

        public Builder putArray(String name, DPObject[] value) {
            return put(name, value);
        }

        public Builder putStringArray(String name, String[] value) {
            return put(name, value);
        }

        public DPObject build() {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            try {
                out.writeByte('O');
                out.writeShort(type);
                for (Map.Entry<Integer, byte[]> field : fields.entrySet()) {
                    out.writeShort(field.getKey());
                    out.write(field.getValue());
                }
                out.writeShort(0);
            } catch (IOException impossible) {
                throw new IllegalStateException(impossible);
            }
            byte[] data = bytes.toByteArray();
            return new DPObject(data, 0, data.length);
        }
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
