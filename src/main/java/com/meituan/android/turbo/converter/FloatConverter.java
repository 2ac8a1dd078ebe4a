/*
 * Converts a Float to a JSON number and back, with JSON null read as null.
 */
package com.meituan.android.turbo.converter;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.Type;

public final class FloatConverter extends Converter {
    public static final Converter INSTANCE = new FloatConverter();

    @Override
    public <T> void write(T src, JsonWriter jsonWriter) throws IOException {
        jsonWriter.value((Float) src);
    }

    @Override
    public <T> T read(Type typeOfT, JsonReader reader) throws IOException {

        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull();
            return null;
        }
        // The number is parsed as a double and then narrowed, so 0.1 reads as the nearest float
        // and 1e40 becomes infinity.
        return (T) (Float) ((float) reader.nextDouble());
    }
}
