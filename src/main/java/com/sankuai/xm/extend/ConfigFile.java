/*
 * Contract for the host's key-value settings: typed getters each take a default value, puts store
 * values, and remove deletes a key.
 */
package com.sankuai.xm.extend;

/**
 * Key-value settings file of the host.
 *
 * @hide
 */
public interface ConfigFile {
    String getString(String key, String defValue);

    int getInt(String key, int defValue);

    long getLong(String key, long defValue);

    void putString(String key, String value);

    void putInt(String key, int value);

    void putLong(String key, long value);

    void remove(String key);
}
