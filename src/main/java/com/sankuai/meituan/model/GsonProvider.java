/*
 * Holds one shared GsonBuilder, preloaded with custom deserializers for five model types, and
 * hands out a Gson made from it. get() creates the Gson lazily with double-checked locking, while
 * build() recreates it on demand. Adapters added through addGsonAdapter after a Gson exists reach
 * callers only once build() runs.
 */
package com.sankuai.meituan.model;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sankuai.meituan.model.dao.Deal;
import com.sankuai.meituan.model.dao.Order;
import com.sankuai.meituan.model.dao.Poi;
import com.sankuai.meituan.model.datarequest.dealfilter.Filter;
import com.sankuai.meituan.model.datarequest.poi.PoiDeserializer;
import com.sankuai.meituan.model.datarequest.topic.Topic;

import java.lang.reflect.Type;

/**
 * Gson的提供者
 */
public class GsonProvider {
    private static GsonProvider provider;

    private final GsonBuilder gsonBuilder;
    /**
     * Volatile so that the unsynchronized first check in get() sees a Gson fully built by another
     * thread.
     */
    private volatile Gson gson;

    public static synchronized GsonProvider getInstance() {
        if (provider == null) {
            provider = new GsonProvider();
        }
        return provider;
    }

    private GsonProvider() {
        gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(Deal.class, new com.sankuai.meituan.model.datarequest.deal.DealDeserializer());
        gsonBuilder.registerTypeAdapter(Order.class, new com.sankuai.meituan.model.datarequest.order.OrderDeserializer());
        gsonBuilder.registerTypeAdapter(Filter.class, new com.sankuai.meituan.model.datarequest.dealfilter.FilterDeserializer());
        gsonBuilder.registerTypeAdapter(Topic.class, new com.sankuai.meituan.model.datarequest.topic.TopicDeserializer());
        gsonBuilder.registerTypeAdapter(Poi.class, new PoiDeserializer());
    }

    public void addGsonAdapter(Type type, Object object) {
        // Changes only the builder, not a Gson already cached in the gson field.
        gsonBuilder.registerTypeAdapter(type, object);
    }

    public synchronized void build() {
        // Replaces any cached Gson, so later get() calls return one that includes every adapter
        // registered so far.
        gson = gsonBuilder.create();
    }

    public Gson get() {
        if (gson == null) {
            synchronized (this) {
                if (gson == null) {
                    gson = gsonBuilder.create();
                }
            }
        }
        return gson;
    }
}
