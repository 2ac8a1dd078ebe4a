/*
 * Converts a Byte to a JSON number and back, with JSON null read as null.
 */
package com.meituan.android.turbo.converter;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.Type;

public final class ByteConverter extends Converter {
    public static final Converter INSTANCE = new ByteConverter();

    @Override
    public <T> void write(T src, JsonWriter jsonWriter) throws IOException  {
        jsonWriter.value((Byte) src);
    }

    @Override
    public <T> T read(Type typeOfT, JsonReader reader) throws IOException {

        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull();
            return null;
        }
        // The int is narrowed by a plain cast that keeps its low eight bits, so 300 reads as 44
        // and 128 reads as -128.
        return (T) Byte.valueOf((byte) reader.nextInt());
    }
}
