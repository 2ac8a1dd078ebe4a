/*
 * Converts a Long to a JSON number and back, with JSON null read as null.
 */
package com.meituan.android.turbo.converter;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.Type;

public final class LongConverter extends Converter {
    public static final Converter INSTANCE = new LongConverter();

    @Override
    public <T> void write(T src, JsonWriter jsonWriter) throws IOException {
        jsonWriter.value((Long) src);
    }

    @Override
    public <T> T read(Type typeOfT, JsonReader reader) throws IOException {

        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull();
            return null;
        }
        // nextLong reads whole numbers in long range, including quoted ones; a fractional value
        // throws NumberFormatException.
        return (T) (Long) reader.nextLong();
    }
}
