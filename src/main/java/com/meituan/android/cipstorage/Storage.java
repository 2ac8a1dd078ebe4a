/*
 * Contract for the typed values of one config. Each put reports whether the write succeeded, and
 * each get takes a default value. Objects go through a Serializer.
 */
package com.meituan.android.cipstorage;

import java.util.Map;
import java.util.Set;

/** The values of one storage config (a channel's namespace in one process). */
interface Storage {

    /**
     * The channel, namespace and process this storage serves.
     */
    StorageConfig getConfig();

    boolean putBoolean(String key, boolean value);

    boolean getBoolean(String key, boolean defaultValue);

    boolean putInt(String key, int value);

    int getInt(String key, int defaultValue);

    boolean putLong(String key, long value);

    long getLong(String key, long defaultValue);

    boolean putFloat(String key, float value);

    float getFloat(String key, float defaultValue);

    boolean putDouble(String key, double value);

    double getDouble(String key, double defaultValue);

    /**
     * Like the other puts, returns a success flag, which KeyValueStorage passes straight back to
     * its callers.
     */
    boolean putString(String key, String value);

    String getString(String key, String defaultValue);

    boolean putStringSet(String key, Set<String> value);

    Set<String> getStringSet(String key, Set<String> defaultValue);

    <T> boolean putObject(String key, T value, Serializer<T> serializer);

    <T> T getObject(String key, Serializer<T> serializer);

    boolean remove(String key);

    boolean clearAll();

    boolean contains(String key);

    void close();

    Map<String, ?> getAll();
}
