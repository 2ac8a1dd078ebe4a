/*
 * Converts a Double to a JSON number and back, with JSON null read as null.
 */
package com.meituan.android.turbo.converter;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.Type;

public final class DoubleConverter extends Converter {
    public static final Converter INSTANCE = new DoubleConverter();

    @Override
    public <T> void write(T src, JsonWriter jsonWriter) throws IOException {
        // The Double cast selects JsonWriter.value(Number); on a non-lenient writer, such as the
        // one toJson builds, NaN or an infinite value throws IllegalArgumentException.
        jsonWriter.value((Double) src);
    }

    @Override
    public <T> T read(Type typeOfT, JsonReader reader) throws IOException {

        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull();
            return null;
        }
        return (T) (Double) reader.nextDouble();
    }
}
