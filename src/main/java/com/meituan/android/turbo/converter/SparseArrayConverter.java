/*
 * Writes an Android SparseArray as a JSON object holding its size, its int keys and its values in
 * matching index order, and rebuilds one from that shape. Values are written by the converter for
 * each value's runtime class and read with the converter for the first type argument of typeOfT.
 */
package com.meituan.android.turbo.converter;

import android.util.SparseArray;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.meituan.android.turbo.TypeUtils;
import com.meituan.android.turbo.Turbo;
import com.meituan.android.turbo.exceptions.TurboException;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class SparseArrayConverter extends Converter {
    public static final Converter INSTANCE = new SparseArrayConverter();

    @Override
    public <T> void write(T src, JsonWriter jsonWriter) throws IOException, TurboException {

        SparseArray sparseArray = (SparseArray) src;

        if (sparseArray == null) {
            jsonWriter.nullValue();
            return;
        }

        // For {3:"a", 7:"b"} the output is {"mSize":2,"mKeys":[3,7],"mValues":["a","b"]}; keyAt
        // walks the keys in ascending order.
        int size = sparseArray.size();
        jsonWriter.beginObject();
        jsonWriter.name("mSize");
        jsonWriter.value(size);

        // write mKeys
        jsonWriter.name("mKeys");
        jsonWriter.beginArray();
        for (int i = 0; i < size; i++) {
            jsonWriter.value(sparseArray.keyAt(i));
        }
        jsonWriter.endArray();

        // write mValues
        jsonWriter.name("mValues");
        jsonWriter.beginArray();
        for (int i = 0; i < size; i++) {
            Object value = sparseArray.valueAt(i);
            if (value == null) {
                jsonWriter.nullValue();
                continue;
            }

            Turbo.getConverter(value.getClass()).write(value, jsonWriter);
        }
        jsonWriter.endArray();

        jsonWriter.endObject();
    }

    @Override
    public <T> T read(Type typeOfT, JsonReader jsonReader) throws IOException, TurboException {

        if (jsonReader.peek() == JsonToken.NULL) {
            jsonReader.nextNull();
            return null;
        }

        List keys = new ArrayList();
        List values = new ArrayList();
        SparseArray result = null;
        int size = 0;

        jsonReader.beginObject();
        // Fields may arrive in any order and unknown names are skipped, which is why keys and
        // values are buffered until the object closes.
        while (jsonReader.hasNext()) {

            String name = jsonReader.nextName();
            if ("mSize".equals(name)) {
                size = jsonReader.nextInt();

            } else if ("mKeys".equals(name)) {

                jsonReader.beginArray();
                while (jsonReader.hasNext()) {
                    keys.add(jsonReader.nextInt());
                }
                jsonReader.endArray();

            } else if ("mValues".equals(name)) {

                // Needs a typeOfT built by TypeUtils.newParameterizedType(SparseArray.class,
                // valueType); it is looked up only when mValues is present.
                Type valueType = TypeUtils.getTypeArguments(typeOfT)[0];
                Converter converter = Turbo.getConverter(valueType);

                jsonReader.beginArray();
                while (jsonReader.hasNext()) {
                    values.add(converter.read(valueType, jsonReader));
                }
                jsonReader.endArray();

            } else {
                jsonReader.skipValue();
            }
        }
        jsonReader.endObject();

        // The result holds exactly mSize pairs. A missing mSize leaves size at 0 and the result
        // empty, and an mSize above the key or value count makes get throw
        // IndexOutOfBoundsException.
        result = new SparseArray(size);
        for (int i = 0; i < size; i++) {
            result.put((Integer) keys.get(i), values.get(i));
        }

        return (T) result;
    }
}
