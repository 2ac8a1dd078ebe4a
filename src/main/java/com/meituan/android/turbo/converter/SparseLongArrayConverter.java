/*
 * Serialises a SparseLongArray as a JSON object holding mSize and parallel mKeys and mValues
 * arrays in index order. It parses that back by first collecting those fields into lists, whatever
 * order they arrive in, then putting the first mSize pairs into a new array.
 */
package com.meituan.android.turbo.converter;

import android.util.SparseLongArray;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Stored like a SparseArray: an object with mSize, mKeys and mValues, the keys ascending and the
 * values at the same positions.
 */
public class SparseLongArrayConverter extends Converter {
    /**
     * Stateless; the one instance is reused for every conversion.
     */
    public static final Converter INSTANCE = new SparseLongArrayConverter();

    @Override
    public <T> void write(T src, JsonWriter jsonWriter) throws IOException {
        SparseLongArray array = (SparseLongArray) src;
        // A null array becomes JSON null, and JSON null reads back as null.
        if (array == null) {
            jsonWriter.nullValue();
            return;
        }
        int size = array.size();
        jsonWriter.beginObject();
        jsonWriter.name("mSize").value(size);
        jsonWriter.name("mKeys").beginArray();
        for (int i = 0; i < size; i++) {
            // Keys are ints and values longs, so each value is written as a full 64-bit number.
            jsonWriter.value(array.keyAt(i));
        }
        jsonWriter.endArray();
        jsonWriter.name("mValues").beginArray();
        for (int i = 0; i < size; i++) {
            jsonWriter.value(array.valueAt(i));
        }
        jsonWriter.endArray();
        jsonWriter.endObject();
    }

    @Override
    public <T> T read(Type typeOfT, JsonReader reader) throws IOException {
        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull();
            return null;
        }
        List<Integer> keys = new ArrayList<Integer>();
        List<Long> values = new ArrayList<Long>();
        // Left at 0 when the object has no mSize, which gives an empty array.
        int size = 0;
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if ("mSize".equals(name)) {
                size = reader.nextInt();
            } else if ("mKeys".equals(name)) {
                reader.beginArray();
                while (reader.hasNext()) {
                    keys.add(reader.nextInt());
                }
                reader.endArray();
            } else if ("mValues".equals(name)) {
                reader.beginArray();
                while (reader.hasNext()) {
                    // nextLong also takes values beyond the int range, e.g. 5000000000.
                    values.add(reader.nextLong());
                }
                reader.endArray();
            } else {
                // Unrecognised fields are skipped, nested content and all.
                reader.skipValue();
            }
        }
        reader.endObject();
        // as with SparseArray, mSize says how many pairs are taken
        SparseLongArray result = new SparseLongArray(size);
        for (int i = 0; i < size; i++) {
            // Keys need not arrive sorted, as put inserts each in order; a repeated key keeps the
            // later value.
            result.put(keys.get(i), values.get(i));
        }
        return (T) result;
    }
}
