/*
 * Serialises a JSON-like value tree into a tagged binary format and wraps the bytes in a jscore
 * Value. Each value starts with a one-byte tag: 'D' number, 'S' string, 'B' boolean, 'O' object,
 * 'A' array, and 'N' for anything else, including null and JSONObject.NULL. writeValue recurses
 * into objects and arrays, and ints and doubles are written big-endian.
 */
package com.dianping.picassocontroller.debug;

import com.dianping.jscore.Value;

import java.io.ByteArrayOutputStream;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class PicassoBinaryEncoder {

    private final Object value;

    private void writeBoolean(ByteArrayOutputStream stream, boolean value) {
        stream.write(value ? (byte)1 : (byte)0);
    }

    private void writeInt(ByteArrayOutputStream stream, int value) {
        // Most significant byte first, so 258 is written as 00 00 01 02.
        stream.write((byte)(value >>> 24));
        stream.write((byte)(value >>> 16));
        stream.write((byte)(value >>> 8));
        stream.write((byte)value);
    }

    private void writeDouble(ByteArrayOutputStream stream, double value) {
        // The raw bit pattern is written in 8 bytes, most significant first, with NaN bits kept as
        // they are.
        long rawBits = Double.doubleToRawLongBits(value);
        stream.write((byte)(rawBits >>> 56));
        stream.write((byte)(rawBits >>> 48));
        stream.write((byte)(rawBits >>> 40));
        stream.write((byte)(rawBits >>> 32));
        stream.write((byte)(rawBits >>> 24));
        stream.write((byte)(rawBits >>> 16));
        stream.write((byte)(rawBits >>> 8));
        stream.write((byte)rawBits);
    }

    private void writeString(ByteArrayOutputStream stream, String value) {
        byte[] stringData;
        try {
            // The length prefix counts bytes, not characters: "ab" becomes 4 bytes of UTF-16LE, so
            // 4 is written first; the text is little-endian while the prefix is big-endian.
            stringData = value.getBytes("UTF-16LE");
        } catch (Exception e) {
            stringData = new byte[0];
        }

        int length = stringData.length;

        writeInt(stream, length);
        stream.write(stringData, 0, length);
    }

    private void writeValue(ByteArrayOutputStream stream, Object value) {
        if (value instanceof Number) {
            stream.write('D');
            // Every Number is converted through its string form to a double, so the integer 3 is
            // sent as 3.0.
            writeDouble(stream, Double.valueOf(String.valueOf(value)));
        }
        else if (value instanceof String) {
            stream.write('S');
            writeString(stream, (String)value);
        }
        else if (value instanceof Boolean) {
            stream.write('B');
            writeBoolean(stream, (Boolean)value);
        }
        else if (value instanceof JSONObject) {
            stream.write('O');
            Iterator<String> keys = ((JSONObject) value).keys();
            while(keys.hasNext()) {
                String key = keys.next();
                // Each key is stored only as its Java String hashCode, followed by its value; a
                // trailing zero int marks the end of the object.
                writeInt(stream, key.hashCode());
                writeValue(stream, ((JSONObject) value).opt(key));
            }
            writeInt(stream, 0);
        }
        else if (value instanceof JSONArray) {
            stream.write('A');
            // Arrays are prefixed with their element count instead of being terminated.
            writeInt(stream, ((JSONArray) value).length());
            for (int index=0;index<((JSONArray) value).length();index++) {
                writeValue(stream, ((JSONArray) value).opt(index));
            }
        }
        else {
            stream.write('N');
        }
    }

    public PicassoBinaryEncoder(Object value) {
        this.value = value;
    }

    public Value encode() {
        // Each call uses a new stream, so encode can be called more than once on the same value.
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        writeValue(stream, value);
        return new Value(stream.toByteArray());
    }
}
