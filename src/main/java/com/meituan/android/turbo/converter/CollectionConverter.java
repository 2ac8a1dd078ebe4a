/*
 * Writes any Collection as a JSON array and rebuilds one from a JSON array. Writing looks up a
 * converter per element from its runtime class, so mixed element types each find their own.
 * Reading uses the single element type given as the first type argument, and newCollection picks
 * the concrete class to fill.
 */
package com.meituan.android.turbo.converter;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.meituan.android.turbo.TypeUtils;
import com.meituan.android.turbo.Turbo;
import com.meituan.android.turbo.exceptions.TurboException;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public final class CollectionConverter extends Converter {
    public static final Converter INSTANCE = new CollectionConverter();

    @Override
    public <T> void write(T src, JsonWriter jsonWriter) throws IOException, TurboException {

        if (src == null) {
            jsonWriter.nullValue();
            return;
        }

        jsonWriter.beginArray();
        Collection collection = (Collection) src;
        for (Object object : collection) {

            if (object == null) {
                jsonWriter.nullValue();
                continue;
            }

            Turbo.getConverter(object.getClass()).write(object, jsonWriter);
        }
        jsonWriter.endArray();
    }

    @Override
    public <T> T read(Type typeOfT, JsonReader reader) throws IOException, TurboException {

        if (reader.peek() == JsonToken.NULL) {
            reader.nextNull();
            return null;
        }

        Collection collection;
        // typeOfT must be a parameterized type from TypeUtils; for a plain Class, getTypeArguments
        // returns null and indexing it throws NullPointerException.
        Class typeClass = TypeUtils.getRawType(typeOfT);
        Type[] typeArgs = TypeUtils.getTypeArguments(typeOfT);
        Type componentType = typeArgs[0];
        Converter converter = Turbo.getConverter(componentType);

        collection = newCollection(typeClass);

        reader.beginArray();

        while (reader.hasNext()) {
            Object obj = converter.read(componentType, reader);
            // Sets drop duplicates as they fill, so a Set of Integer read from [1,1,2] holds {1,
            // 2}, while lists keep every element in JSON order.
            collection.add(obj);
        }
        reader.endArray();

        return (T) collection;
    }

    /**
     * Maps the common types to default implementations: List, ArrayList and Collection to
     * ArrayList, and Set and HashSet to HashSet. Any other interface, such as SortedSet, is
     * rejected, and a concrete class such as TreeSet is built through its public no-argument
     * constructor.
     */
    private Collection newCollection(Class typeClass) throws TurboException {
        Collection collection;
        if (typeClass == List.class || typeClass == ArrayList.class || typeClass == Collection.class) {
            collection = new ArrayList();
        } else if (typeClass == Set.class || typeClass == HashSet.class) {
            collection = new HashSet();
        } else if (typeClass == LinkedList.class) {
            collection = new LinkedList();
        } else if (typeClass == LinkedHashSet.class) {
            collection = new LinkedHashSet();
        } else if (typeClass.isInterface()) {
            throw new TurboException("Can't create instance for: " + typeClass.getSimpleName());
        } else {
            try {
                collection = (Collection) typeClass.newInstance();
            } catch (Exception e) {
                throw new TurboException(e);
            }
        }
        return collection;
    }

}
