package com.sankuai.xm.coredata.processor;

/**
 * Handles data messages for the retry cache; the cache calls none of its members yet.
 */
public interface DataProcessor {
}
