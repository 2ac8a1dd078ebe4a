/*
 * Reads and writes a plain JSON string, with JSON null standing for a null String in both
 * directions.
 */
package com.meituan.android.turbo.converter;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.Type;

public class StringConverter extends Converter {

    public static final Converter INSTANCE = new StringConverter();

    @Override
    public <T> void write(T src, JsonWriter jsonWriter) throws IOException {
        // JsonWriter.value with a null String writes JSON null, so null needs no separate branch
        // here.
        jsonWriter.value((String) src);
    }

    @Override
    public <T> T read(Type typeOfT, JsonReader reader) throws IOException {
        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull();
            return null;
        }
        // nextString also takes a number or boolean token as its text
        return (T) reader.nextString();
    }
}
