/*
 * Converts a stored object to and from the text kept for it.
 */
package com.meituan.android.cipstorage;

public interface Serializer<T> {

    T deserializeFromString(String s);

    String serializeAsString(T t);
}
