/*
 * Turns an object into its JSON text for the analytics pipeline.
 */
package com.meituan.android.common.analyse.mtanalyse.interfaces;

public interface JsonSerializer {
    String serialize(Object o);
}
