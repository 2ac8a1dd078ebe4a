/*
 * Writes a Map as a JSON object whose property names are the keys turned into strings, and reads a
 * JSON object back into a Map. Values are written by the converter for each value's runtime class.
 * Reading uses converters for the key and value types given as the two type arguments, and newMap
 * picks the concrete class.
 */
package com.meituan.android.turbo.converter;

import com.google.gson.internal.JsonReaderInternalAccess;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.meituan.android.turbo.TypeUtils;
import com.meituan.android.turbo.Turbo;
import com.meituan.android.turbo.exceptions.TurboException;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public final class MapConverter extends Converter {
    public static final Converter INSTANCE = new MapConverter();

    @Override
    public <T> void write(T src, JsonWriter jsonWriter) throws IOException, TurboException {

        if (src == null) {
            jsonWriter.nullValue();
            return;
        }

        jsonWriter.beginObject();
        Set<Map.Entry> entrySet = ((Map) src).entrySet();
        // A key of 5 becomes the name "5"; key types are not recorded, so reading takes the key
        // type from typeOfT.
        for (Map.Entry entry : entrySet) {
            // String.valueOf also copes with a null key
            jsonWriter.name(String.valueOf(entry.getKey()));

            if (entry.getValue() == null) {
                jsonWriter.nullValue();
                continue;
            }

            Turbo.getConverter(entry.getValue().getClass()).write(entry.getValue(), jsonWriter);
        }
        jsonWriter.endObject();
    }

    @Override
    public <T> T read(Type typeOfT, JsonReader reader) throws IOException, TurboException {

        Map map;
        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull();
            return null;
        }

        Class typeClass = TypeUtils.getRawType(typeOfT);
        Type[] typeArgs = TypeUtils.getTypeArguments(typeOfT);

        Converter keyConverter = Turbo.getConverter(typeArgs[0]);
        Converter valueConverter = Turbo.getConverter(typeArgs[1]);

        map = newMap(typeClass);

        reader.beginObject();
        while (reader.hasNext()) {
            // Turns the pending property name into a value token so the key converter can read it
            // like any value; with Integer keys, the name "5" reads back as 5.
            JsonReaderInternalAccess.INSTANCE.promoteNameToValue(reader);
            // Arguments are evaluated left to right, so the key is read before its value, matching
            // the stream. A repeated JSON name overwrites the earlier entry.
            map.put(keyConverter.read(typeArgs[0], reader), valueConverter.read(typeArgs[1], reader));
        }
        reader.endObject();

        return (T) map;
    }

    /**
     * Map and HashMap get a HashMap, and LinkedHashMap keeps its own class. Other interfaces, such
     * as SortedMap, are rejected, and concrete classes such as TreeMap are built with their
     * no-argument constructor.
     */
    private Map newMap(Class typeClass) throws TurboException {
        Map map;
        if (typeClass == Map.class || typeClass == HashMap.class) {
            map = new HashMap();
        } else if (typeClass == LinkedHashMap.class) {
            map = new LinkedHashMap();
        } else if (typeClass.isInterface()) {
            throw new TurboException("Can't create instance for: " + typeClass.getSimpleName());
        } else {
            try {
                map = (Map) typeClass.newInstance();
            } catch (Exception e) {
                throw new TurboException(e);
            }
        }
        return map;
    }
}
