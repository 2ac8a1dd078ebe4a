/*
 * Creates empty instances of T and arrays of T of a given size.
 */
package com.dianping.jscore.model;

public interface DecodingFactory<T> {
    T[] createArray(int size);

    T createInstance();
}
