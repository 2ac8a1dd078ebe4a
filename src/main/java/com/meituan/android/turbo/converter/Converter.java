package com.meituan.android.turbo.converter;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.meituan.android.turbo.exceptions.TurboException;

import java.io.IOException;
import java.lang.reflect.Type;

/**
 * Writes one value of its type to a JSON stream and reads one back. Turbo keeps one per class; a
 * class of the app gets its own from the generated &lt;Class&gt;_TurboTool.
 */
public abstract class Converter {

    public abstract <T> void write(T src, JsonWriter jsonWriter) throws IOException, TurboException;

    public abstract <T> T read(Type typeOfT, JsonReader reader) throws IOException, TurboException;
}
