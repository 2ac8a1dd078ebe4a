/*
 * Writes any Java array, primitive or object, as a JSON array and reads a JSON array back into an
 * array of the requested component type, delegating each element to the converter for that
 * component type.
 */
package com.meituan.android.turbo.converter;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.meituan.android.turbo.TypeUtils;
import com.meituan.android.turbo.Turbo;
import com.meituan.android.turbo.exceptions.TurboException;

import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public final class ArrayConverter extends Converter {
    public static final Converter INSTANCE = new ArrayConverter();

    @Override
    public <T> void write(T src, JsonWriter jsonWriter) throws IOException, TurboException {

        if (src == null) {
            jsonWriter.nullValue();
            return;
        }

        // The converter is picked once from the declared component type, not per element; for
        // int[] that is IntegerConverter, fed the Integer values that Array.get boxes.
        Converter converter = Turbo.getConverter(src.getClass().getComponentType());
        jsonWriter.beginArray();
        int length = Array.getLength(src);
        for (int i = 0; i < length; i++) {
            Object elem = Array.get(src, i);
            if (elem == null) {
                jsonWriter.nullValue();
                continue;
            }
            converter.write(elem, jsonWriter);
        }
        jsonWriter.endArray();
    }

    @Override
    public <T> T read(Type typeOfT, JsonReader reader) throws IOException, TurboException {

        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull();
            return null;
        }

        Type componentType = TypeUtils.getComponentType(typeOfT);
        Converter converter = Turbo.getConverter(componentType);

        // Elements are buffered in a list because the length is unknown until the closing bracket.
        // For example, int[].class with [1,2,3] fills the list, then a new int[3] is created and
        // filled.
        List list = new ArrayList();
        reader.beginArray();
        while (reader.hasNext()) {
            list.add(converter.read(componentType, reader));
        }
        reader.endArray();
        int len = list.size();
        Class rawArrayType = TypeUtils.getRawType(componentType);
        T array = (T) Array.newInstance(rawArrayType, len);
        for (int i = 0; i < len; i++) {
            // Array.set unboxes into primitive arrays, so a JSON null element read for int[] makes
            // it throw IllegalArgumentException.
            Array.set(array, i, list.get(i));
        }

        return array;
    }
}
