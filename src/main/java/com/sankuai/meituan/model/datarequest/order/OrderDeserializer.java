package com.sankuai.meituan.model.datarequest.order;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.sankuai.meituan.model.dao.Order;

import java.lang.reflect.Type;

/**
 * Reads a Order from its JSON object with a plain Gson (so it does not call itself again).
 */
public class OrderDeserializer implements JsonDeserializer<Order> {
    private static final Gson GSON = new Gson();

    @Override
    public Order deserialize(JsonElement json, Type type, JsonDeserializationContext context) throws JsonParseException {
        return GSON.fromJson(json, Order.class);
    }
}
