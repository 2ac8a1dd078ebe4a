/*
 * Writes a Boolean as JSON true or false and reads one back, turning JSON null into a null
 * reference.
 */
package com.meituan.android.turbo.converter;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.Type;

public final class BooleanConverter extends Converter {
    public static final Converter INSTANCE = new BooleanConverter();

    @Override
    public <T> void write(T src, JsonWriter jsonWriter) throws IOException {
        jsonWriter.value((Boolean) src);
    }

    @Override
    public <T> T read(Type typeOfT, JsonReader reader) throws IOException {

        // Peeking for NULL first lets null Boolean values round-trip; any other non-boolean token
        // makes nextBoolean throw.
        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull();
            return null;
        }
        return (T) Boolean.valueOf(reader.nextBoolean());
    }
}
