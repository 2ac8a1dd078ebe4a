/*
 * Checks Turbo's JSON conversion: AbTestDevConfigPrefs reading a dev A/B config map from the
 * status preferences, round trips of nested maps and lists, arrays, strings and a char, Point
 * arrays handled by a hand-written converter, and Android sparse arrays written as their mSize,
 * mKeys and mValues fields. The last test checks that types and input Turbo cannot handle end in
 * TurboException.
 */
package com.sankuai.meituan.abtestv2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;
import android.util.SparseLongArray;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.meituan.android.turbo.Turbo;
import com.meituan.android.turbo.TypeUtils;
import com.meituan.android.turbo.converter.Converter;
import com.meituan.android.turbo.exceptions.TurboException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Turbo JSON: the dev A/B config read, nested containers, sparse arrays, generated tools, errors. */
@RunWith(RobolectricTestRunner.class)
public class TurboTest {

    /** A class of the app with its generated converter (Point_TurboTool below). */
    public static class Point {
        int x;
        int y;
    }

    /**
     * Converter for Point: write emits x then y as one object; read returns null for a JSON null
     * and otherwise fills the fields from the object, reading any name other than x into y.
     */
    public static class Point_TurboTool extends Converter {
        @Override
        public <T> void write(T src, JsonWriter writer) throws IOException {
            Point p = (Point) src;
            writer.beginObject().name("x").value(p.x).name("y").value(p.y).endObject();
        }

        @Override
        public <T> T read(Type type, JsonReader reader) throws IOException {
            // Consumes the null token so the reader moves on to the next element, as with the
            // second element of the Point array read below.
            if (reader.peek() == com.google.gson.stream.JsonToken.NULL) {
                reader.nextNull();
                return null;
            }
            Point p = new Point();
            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();
                if ("x".equals(name)) {
                    p.x = reader.nextInt();
                } else {
                    p.y = reader.nextInt();
                }
            }
            reader.endObject();
            // Unchecked cast: the caller's T must be Point.
            return (T) p;
        }
    }

    @Test
    public void devConfigIsReadFromPreferencesThroughTurbo() {
        Context context = RuntimeEnvironment.getApplication();
        // Nothing is stored yet, so the map is empty rather than null.
        assertTrue("nothing stored gives an empty map", AbTestDevConfigPrefs.getDevConfig(context).isEmpty());
        // Stored in the status preferences under abtestv2_dev_config_pref; a JSON null value still
        // keeps its key in the map.
        context.getSharedPreferences("status", 0).edit()
                .putString("abtestv2_dev_config_pref", "{\"exp_a\":\"b\",\"exp_c\":null}").commit();
        Map<String, String> config = AbTestDevConfigPrefs.getDevConfig(context);
        assertEquals("b", config.get("exp_a"));
        assertTrue(config.containsKey("exp_c"));
        // A truncated value cannot be parsed, and getDevConfig then returns an empty map instead
        // of throwing.
        context.getSharedPreferences("status", 0).edit().putString("abtestv2_dev_config_pref", "{\"a\":").commit();
        assertTrue("a broken value gives an empty map", AbTestDevConfigPrefs.getDevConfig(context).isEmpty());
    }

    @Test
    public void nestedContainersRoundTrip() throws TurboException {
        // A LinkedHashMap keeps b before a, giving the written JSON a fixed key order; the null
        // inside a list is written as null.
        Map<String, List<Integer>> map = new LinkedHashMap<>();
        map.put("b", Arrays.asList(3, null, 1));
        map.put("a", Arrays.asList(7));
        String json = Turbo.toJson(map);
        assertEquals("{\"b\":[3,null,1],\"a\":[7]}", json);
        // The type is built by hand as LinkedHashMap<String, List<Integer>> so Turbo knows what to
        // read back; map equality compares entries, so the round trip must match the original.
        Type type = TypeUtils.newParameterizedType(LinkedHashMap.class, String.class,
                TypeUtils.newParameterizedType(List.class, Integer.class));
        assertEquals(map, Turbo.fromJson(type, json));

        // With Integer keys the JSON key "7" is read as the number 7.
        Map<Integer, String> byId = Turbo.fromJson(TypeUtils.newParameterizedType(Map.class, Integer.class, String.class), "{\"7\":\"x\"}");
        assertEquals("x", byId.get(7));
        assertArrayEquals(new int[]{1, 2}, (int[]) Turbo.fromJson(int[].class, Turbo.toJson(new int[]{1, 2})));
        // A double quote inside a string is written with a backslash before it.
        assertEquals("\"quote\\\"d\"", Turbo.toJson("quote\"d"));
        // Reading a char keeps the first character of the string, so "ab" gives 'a'.
        assertEquals('a', (char) (Character) Turbo.fromJson(char.class, "\"ab\""));

        // Each element goes through Point_TurboTool, and the null element stays null in both
        // directions.
        Point[] points = Turbo.fromJson(Point[].class, "[{\"x\":1,\"y\":2},null]");
        assertEquals(2, points[0].y);
        assertEquals("[{\"x\":1,\"y\":2},null]", Turbo.toJson(points));
    }

    @Test
    public void sparseArraysKeepKeysAndValues() throws TurboException {
        // Keys are put as 9 then 3, but the sparse array keeps them sorted, so mKeys is [3,9] and
        // mValues follows that order.
        SparseArray<String> names = new SparseArray<>();
        names.put(9, "nine");
        names.put(3, "three");
        String json = Turbo.toJson(names);
        assertEquals("{\"mSize\":2,\"mKeys\":[3,9],\"mValues\":[\"three\",\"nine\"]}", json);
        SparseArray<String> back = Turbo.fromJson(TypeUtils.newParameterizedType(SparseArray.class, String.class), json);
        assertEquals("nine", back.get(9));

        SparseIntArray ints = new SparseIntArray();
        ints.put(5, -1);
        SparseIntArray intsBack = Turbo.fromJson(SparseIntArray.class, Turbo.toJson(ints));
        assertEquals(-1, intsBack.get(5, 0));
        SparseBooleanArray flags = new SparseBooleanArray();
        flags.put(2, true);
        assertTrue(((SparseBooleanArray) Turbo.fromJson(SparseBooleanArray.class, Turbo.toJson(flags))).get(2));
        SparseLongArray longs = new SparseLongArray();
        // 1L << 40 is 1099511627776, beyond int range, so the value must come back as a full long.
        longs.put(1, 1L << 40);
        assertEquals(1L << 40, ((SparseLongArray) Turbo.fromJson(SparseLongArray.class, Turbo.toJson(longs))).get(1));
        // mSize comes after the arrays and the extra x field is skipped; key 4 still maps to 8.
        SparseIntArray partial = Turbo.fromJson(SparseIntArray.class, "{\"mKeys\":[4],\"mValues\":[8],\"mSize\":1,\"x\":0}");
        assertEquals("fields in any order, unknown ones skipped", 8, partial.get(4));
    }

    @Test
    public void failuresBecomeTurboException() {
        // Reading into Object, a raw List, 1.5 as an Integer, or a truncated map must each end in
        // TurboException.
        expectFailure(Object.class, "{}");
        expectFailure(List.class, "[1]");
        expectFailure(TypeUtils.newParameterizedType(List.class, Integer.class), "[1.5]");
        expectFailure(TypeUtils.newParameterizedType(Map.class, String.class, Integer.class), "{\"a\":");
        try {
            Turbo.toJson(null);
            fail();
        } catch (TurboException expected) {
        }
    }

    /**
     * fail throws an AssertionError that the TurboException catch does not take, so input that
     * parses fails the test with that JSON in the message.
     */
    private static void expectFailure(Type type, String json) {
        try {
            Turbo.fromJson(type, json);
            fail("no failure for " + json);
        } catch (TurboException expected) {
        }
    }
}
