/*
 * Serializes objects to JSON strings and back by handing each class to a Converter held in one
 * static, process-wide registry. The static block fills the registry with shared converters for
 * primitives and their wrappers, strings, common collection and map classes and Android sparse
 * arrays. ensureInitialized then runs registerConverters once, before the first toJson or
 * fromJson. Both entry points resolve a converter through getConverter, which falls back to array,
 * map or collection converters, or to a reflectively loaded class whose name ends in _TurboTool,
 * and caches each result. Any failure inside toJson or fromJson surfaces as a TurboException.
 */
package com.meituan.android.turbo;

import android.os.Build;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;
import android.util.SparseLongArray;

import com.google.gson.internal.Streams;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.meituan.android.turbo.converter.ArrayConverter;
import com.meituan.android.turbo.converter.BooleanConverter;
import com.meituan.android.turbo.converter.ByteConverter;
import com.meituan.android.turbo.converter.CharConverter;
import com.meituan.android.turbo.converter.CollectionConverter;
import com.meituan.android.turbo.converter.Converter;
import com.meituan.android.turbo.converter.DoubleConverter;
import com.meituan.android.turbo.converter.FloatConverter;
import com.meituan.android.turbo.converter.IntegerConverter;
import com.meituan.android.turbo.converter.LongConverter;
import com.meituan.android.turbo.converter.MapConverter;
import com.meituan.android.turbo.converter.ShortConverter;
import com.meituan.android.turbo.converter.SparseArrayConverter;
import com.meituan.android.turbo.converter.SparseBooleanArrayConverter;
import com.meituan.android.turbo.converter.SparseIntArrayConverter;
import com.meituan.android.turbo.converter.SparseLongArrayConverter;
import com.meituan.android.turbo.converter.StringConverter;
import com.meituan.android.turbo.exceptions.TurboException;

import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class Turbo {
    /**
     * Keyed by exact Class, so a subclass misses the lookup and goes through the fallback in
     * getConverter, which then caches it here; ConcurrentHashMap allows those inserts during
     * concurrent calls.
     */
    private static final Map<Class, Converter> converters = new ConcurrentHashMap<Class, Converter>();
    /**
     * Set once registerConverters has run, and checked twice in ensureInitialized so the lock is
     * only taken until the first call completes.
     */
    private static boolean initialized = false;

    static {
        // prepare builtin converters
        converters.put(boolean.class, BooleanConverter.INSTANCE);
        // Both the primitive class and its wrapper are keys, because a Type such as int.class and
        // the runtime class Integer of a boxed value do not match each other.
        converters.put(Boolean.class, BooleanConverter.INSTANCE);
        converters.put(byte.class, ByteConverter.INSTANCE);
        converters.put(Byte.class, ByteConverter.INSTANCE);
        converters.put(short.class, ShortConverter.INSTANCE);
        converters.put(Short.class, ShortConverter.INSTANCE);
        converters.put(int.class, IntegerConverter.INSTANCE);
        converters.put(Integer.class, IntegerConverter.INSTANCE);
        converters.put(long.class, LongConverter.INSTANCE);
        converters.put(Long.class, LongConverter.INSTANCE);
        converters.put(float.class, FloatConverter.INSTANCE);
        converters.put(Float.class, FloatConverter.INSTANCE);
        converters.put(double.class, DoubleConverter.INSTANCE);
        converters.put(Double.class, DoubleConverter.INSTANCE);
        converters.put(char.class, CharConverter.INSTANCE);
        converters.put(Character.class, CharConverter.INSTANCE);
        converters.put(String.class, StringConverter.INSTANCE);
        converters.put(List.class, CollectionConverter.INSTANCE);
        converters.put(ArrayList.class, CollectionConverter.INSTANCE);
        converters.put(LinkedList.class, CollectionConverter.INSTANCE);
        converters.put(Set.class, CollectionConverter.INSTANCE);
        converters.put(HashSet.class, CollectionConverter.INSTANCE);
        converters.put(LinkedHashSet.class, CollectionConverter.INSTANCE);
        converters.put(Collection.class, CollectionConverter.INSTANCE);
        converters.put(Map.class, MapConverter.INSTANCE);
        converters.put(HashMap.class, MapConverter.INSTANCE);
        converters.put(LinkedHashMap.class, MapConverter.INSTANCE);

        converters.put(SparseArray.class, SparseArrayConverter.INSTANCE);
        converters.put(SparseIntArray.class, SparseIntArrayConverter.INSTANCE);
        converters.put(SparseBooleanArray.class, SparseBooleanArrayConverter.INSTANCE);

        // SparseLongArray exists from API 18 on
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
            converters.put(SparseLongArray.class, SparseLongArrayConverter.INSTANCE);
        }
    }

    private Turbo() {
    }

    // hook for registering extra converters; empty by default
    private static void registerConverters(Map<Class, Converter> converters) {
    }

    private static void ensureInitialized() {
        if (!initialized) {
            synchronized (Turbo.class) {
                if (!initialized) {
                    // Runs under the class lock, so extra converters are added exactly once even
                    // when several threads make their first call together.
                    registerConverters(converters);
                    initialized = true;
                }
            }
        }
    }

    public static <T> String toJson(T src) throws TurboException {

        ensureInitialized();

        try {
            StringWriter stringWriter = new StringWriter();
            Writer writer = Streams.writerForAppendable(stringWriter);
            JsonWriter jsonWriter = new JsonWriter(writer);
            // Dispatches on the runtime class of src, not on T; a null src throws
            // NullPointerException here, which the catch turns into a TurboException.
            getConverter(src.getClass()).write(src, jsonWriter);
            return stringWriter.toString();
        } catch (Exception e) {
            // Wraps every failure in a new TurboException, including IOExceptions from the
            // converter and TurboException from getConverter.
            throw new TurboException(e);
        }
    }

    public static <T> T fromJson(final Type typeOfT, final String json) throws TurboException {
        ensureInitialized();
        try {
            StringReader stringReader = new StringReader(json);
            JsonReader jsonReader = new JsonReader(stringReader);
            // The lookup uses only the raw class, but read still receives the full Type, including
            // any generic arguments.
            return getConverter(typeOfT).read(typeOfT, jsonReader);
        } catch (Exception e) {
            throw new TurboException(e);
        }
    }

    public static Converter getConverter(Type type) throws TurboException {
        // Reduces a possibly parameterized Type to a Class through TypeUtils.getRawType, then
        // looks that class up.
        return getConverter(TypeUtils.getRawType(type));
    }

    public static Converter getConverter(Class typeClass) throws TurboException {
        Converter converter = converters.get(typeClass);
        if (converter == null) {
            // Order matters: arrays are checked first, then Map before Collection, so a class
            // implementing both gets MapConverter; for example, an unregistered TreeMap passes the
            // Map check and caches MapConverter under TreeMap.class.
            if (typeClass.isArray()) {
                converters.put(typeClass, ArrayConverter.INSTANCE);
                converter = ArrayConverter.INSTANCE;
            } else if (Map.class.isAssignableFrom(typeClass)) {
                converters.put(typeClass, MapConverter.INSTANCE);
                converter = MapConverter.INSTANCE;
            } else if (Collection.class.isAssignableFrom(typeClass)) {
                converters.put(typeClass, CollectionConverter.INSTANCE);
                converter = CollectionConverter.INSTANCE;
            } else {
                try {
                    // For class a.b.User this instantiates a.b.User_TurboTool through its
                    // no-argument constructor; a nested class is looked up by its binary name,
                    // such as Outer$Inner_TurboTool.
                    converter = (Converter) Class.forName(typeClass.getName() + "_TurboTool").newInstance();
                    // Cached only after a successful load, so a failed lookup is tried again and
                    // fails again on each call.
                    converters.put(typeClass, converter);
                } catch (Throwable e) {
                    // Catching Throwable makes a missing class, a failing constructor and a failed
                    // cast to Converter all produce this same TurboException, which does not carry
                    // the original cause.
                    throw new TurboException("no turbo tool found for " + typeClass.getName() + ".");
                }
            }
        }
        return converter;
    }

}
