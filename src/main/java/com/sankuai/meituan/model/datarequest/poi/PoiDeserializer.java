package com.sankuai.meituan.model.datarequest.poi;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.sankuai.meituan.model.dao.Poi;

import java.lang.reflect.Type;

/**
 * Reads a Poi from its JSON object with a plain Gson (so it does not call itself again).
 */
public class PoiDeserializer implements JsonDeserializer<Poi> {
    private static final Gson GSON = new Gson();

    @Override
    public Poi deserialize(JsonElement json, Type type, JsonDeserializationContext context) throws JsonParseException {
        return GSON.fromJson(json, Poi.class);
    }
}
