/*
 * Converts a Short to a JSON number and back, with JSON null read as null.
 */
package com.meituan.android.turbo.converter;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.Type;

public final class ShortConverter extends Converter {
    public static final Converter INSTANCE = new ShortConverter();

    @Override
    public <T> void write(T src, JsonWriter jsonWriter) throws IOException{
        jsonWriter.value((Short) src);
    }

    @Override
    public <T> T read(Type typeOfT, JsonReader reader) throws IOException {

        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull();
            return null;
        }
        // The int is narrowed by a plain cast to its low sixteen bits, so 70000 reads as 4464.
        return (T) (Short) ((short) reader.nextInt());
    }
}
