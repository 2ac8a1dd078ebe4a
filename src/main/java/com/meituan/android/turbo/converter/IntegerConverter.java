/*
 * Converts an Integer to a JSON number and back, with JSON null read as null.
 */
package com.meituan.android.turbo.converter;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.Type;

public class IntegerConverter extends Converter {

    public static final Converter INSTANCE = new IntegerConverter();

    @Override
    public <T> void write(T src, JsonWriter jsonWriter) throws IOException {
        jsonWriter.value((Integer) src);
    }

    @Override
    public <T> T read(Type typeOfT, JsonReader reader) throws IOException {

        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull();
            return null;
        }
        // nextInt also accepts a quoted number such as "12", which lets MapConverter read integer
        // keys; 1.5 or a value outside int range throws NumberFormatException.
        return (T) (Integer) reader.nextInt();
    }
}
