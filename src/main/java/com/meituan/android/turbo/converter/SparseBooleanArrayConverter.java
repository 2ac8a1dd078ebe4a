/*
 * Converts a SparseBooleanArray to and from a JSON object of three fields. Write emits the size,
 * then all keys, then all values, in index order. Read gathers the fields in any order into lists
 * and rebuilds the array only once the object is closed, since mSize may come after the arrays.
 */
package com.meituan.android.turbo.converter;

import android.util.SparseBooleanArray;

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
public class SparseBooleanArrayConverter extends Converter {
    /**
     * Stateless, so one shared instance serves every call.
     */
    public static final Converter INSTANCE = new SparseBooleanArrayConverter();

    @Override
    public <T> void write(T src, JsonWriter jsonWriter) throws IOException {
        SparseBooleanArray array = (SparseBooleanArray) src;
        // A null array is written as JSON null, which read turns back into null.
        if (array == null) {
            jsonWriter.nullValue();
            return;
        }
        int size = array.size();
        jsonWriter.beginObject();
        jsonWriter.name("mSize").value(size);
        jsonWriter.name("mKeys").beginArray();
        for (int i = 0; i < size; i++) {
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
        List<Boolean> values = new ArrayList<Boolean>();
        int size = 0;
        reader.beginObject();
        // Fields may come in any order; a missing mSize leaves size at 0 and yields an empty
        // array.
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
                    values.add(reader.nextBoolean());
                }
                reader.endArray();
            } else {
                // Unknown fields are skipped whole, nested values included.
                reader.skipValue();
            }
        }
        reader.endObject();
        // as with SparseArray, mSize says how many pairs are taken
        SparseBooleanArray result = new SparseBooleanArray(size);
        // put places each key by its value, so unsorted mKeys still work and a repeated key keeps
        // its last value; e.g. mSize 2, mKeys [9,4,7], mValues [true,false,true] gives {4:false,
        // 9:true}.
        for (int i = 0; i < size; i++) {
            result.put(keys.get(i), values.get(i));
        }
        return (T) result;
    }
}
