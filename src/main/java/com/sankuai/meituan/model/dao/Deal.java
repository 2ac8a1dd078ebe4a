package com.sankuai.meituan.model.dao;

/**
 * A deal (group-buying offer) as the API sends it, read by GsonProvider's DealDeserializer.
 * No code reads any of its fields, so none are declared.
 */
public class Deal {
}
