/*
 * Converts a single character to and from a one-character JSON string, and a null value to and
 * from JSON null.
 */
package com.meituan.android.turbo.converter;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.Type;

public final class CharConverter extends Converter {
    public static final Converter INSTANCE = new CharConverter();

    @Override
    public <T> void write(T src, JsonWriter jsonWriter) throws IOException  {
        jsonWriter.value(src == null ? null : String.valueOf(src));
    }

    @Override
    public <T> T read(Type typeOfT, JsonReader reader) throws IOException {

        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull();
            return null;
        }
        // Only the first character is kept, so "abc" reads as 'a'; an empty string makes charAt
        // throw StringIndexOutOfBoundsException.
        return (T) (Character) reader.nextString().charAt(0);
    }
}
