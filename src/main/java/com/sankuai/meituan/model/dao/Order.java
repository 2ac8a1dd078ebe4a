package com.sankuai.meituan.model.dao;

/**
 * An order as the API sends it, read by GsonProvider's OrderDeserializer.
 * No code reads any of its fields, so none are declared.
 */
public class Order {
}
