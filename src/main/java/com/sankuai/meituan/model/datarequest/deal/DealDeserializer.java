package com.sankuai.meituan.model.datarequest.deal;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.sankuai.meituan.model.dao.Deal;

import java.lang.reflect.Type;

/**
 * Reads a Deal from its JSON object with a plain Gson (so it does not call itself again).
 */
public class DealDeserializer implements JsonDeserializer<Deal> {
    private static final Gson GSON = new Gson();

    @Override
    public Deal deserialize(JsonElement json, Type type, JsonDeserializationContext context) throws JsonParseException {
        return GSON.fromJson(json, Deal.class);
    }
}
