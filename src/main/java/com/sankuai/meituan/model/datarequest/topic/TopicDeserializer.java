package com.sankuai.meituan.model.datarequest.topic;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/**
 * Reads a Topic from its JSON object with a plain Gson (so it does not call itself again).
 */
public class TopicDeserializer implements JsonDeserializer<Topic> {
    private static final Gson GSON = new Gson();

    @Override
    public Topic deserialize(JsonElement json, Type type, JsonDeserializationContext context) throws JsonParseException {
        return GSON.fromJson(json, Topic.class);
    }
}
