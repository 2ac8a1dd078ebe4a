package com.sankuai.meituan.model.dao;

/**
 * A shop (point of interest) as the API sends it, read by GsonProvider's PoiDeserializer.
 * No code reads any of its fields, so none are declared.
 */
public class Poi {
}
