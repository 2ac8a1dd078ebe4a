/*
 * Provides one shared Gson that serializes only @Expose fields and writes and reads org.json
 * JSONObject values as raw JSON.
 */
package com.dianping.titans.service;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParser;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Gson of the offline and preload records: only @Expose fields, org.json objects as they are.
 */
public final class GsonProvider {

    private static final Gson sGson = new GsonBuilder()
            .excludeFieldsWithoutExposeAnnotation()
            .registerTypeAdapter(JSONObject.class, new TypeAdapter<JSONObject>() {
                @Override
                public void write(JsonWriter out, JSONObject value) throws IOException {
                    if (value == null) {
                        out.nullValue();
                    } else {
                        // jsonValue writes the object's text as it is, so it appears as nested
                        // JSON rather than as a quoted string.
                        out.jsonValue(value.toString());
                    }
                }

                @Override
                public JSONObject read(JsonReader in) throws IOException {
                    try {
                        // Reads the next JSON value into Gson's tree, prints it, and parses that
                        // text with org.json; a value org.json rejects, such as an array, becomes
                        // null.
                        return new JSONObject(new JsonParser().parse(in).toString());
                    } catch (JSONException e) {
                        return null;
                    }
                }
            }.nullSafe())
            .create();

    private GsonProvider() {
    }

    public static Gson getGson() {
        return sGson;
    }
}
