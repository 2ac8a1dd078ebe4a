package com.sankuai.meituan.model.datarequest.topic;

/**
 * A topic (a themed list of deals) as the API sends it, read by GsonProvider's TopicDeserializer.
 * No code reads any of its fields, so none are declared.
 */
public class Topic {
}
