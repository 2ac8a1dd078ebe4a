package com.sankuai.meituan.model.datarequest.dealfilter;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/**
 * Reads a Filter from its JSON object with a plain Gson (so it does not call itself again).
 */
public class FilterDeserializer implements JsonDeserializer<Filter> {
    private static final Gson GSON = new Gson();

    @Override
    public Filter deserialize(JsonElement json, Type type, JsonDeserializationContext context) throws JsonParseException {
        return GSON.fromJson(json, Filter.class);
    }
}
