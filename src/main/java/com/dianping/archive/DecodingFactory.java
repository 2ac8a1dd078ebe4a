package com.dianping.archive;

/**
 * Makes the model for an archive object of the given type hash, and arrays of it.
 */
public interface DecodingFactory<T> {
    T[] createArray(int size);

    T create(int type);
}
