/*
 * Gives one instance per channel name, and each one creates a single-process MMKV storage per
 * namespace on first use. Every call names its namespace and is forwarded to that storage.
 * instance() records the context in StorageEnvironment before any storage can be made, and KeyUtil
 * builds the storage paths from that context.
 */
package com.meituan.android.cipstorage;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * A storage channel on MMKV: each namespace of the channel is a storage of its own
 * (CipStorageImpl), opened on first use and kept in files/cips/&lt;channel&gt;/&lt;namespace&gt;.
 */
public class KeyValueStorage {
    /**
     * Guarded by its own lock in instance(). Entries stay for the whole process.
     */
    private static final Map<String, KeyValueStorage> channels = new HashMap<>();

    private final String channel;
    private final Map<String, Storage> storages = new HashMap<>();

    private KeyValueStorage(String channel) {
        this.channel = channel;
    }

    public static KeyValueStorage instance(Context context, String channel) {
        // Runs on every lookup, so a later call with a different non-null context replaces the
        // recorded application context.
        StorageEnvironment.init(context);
        synchronized (channels) {
            KeyValueStorage storage = channels.get(channel);
            if (storage == null) {
                storage = new KeyValueStorage(channel);
                channels.put(channel, storage);
            }
            return storage;
        }
    }

    /**
     * Synchronized on this channel, so two threads asking for a new namespace at once still share
     * one storage. The config is always built with ProcessName.DEFAULT.
     */
    private synchronized Storage storage(String namespace) {
        Storage storage = storages.get(namespace);
        if (storage == null) {
            storage = new CipStorageImpl(new StorageConfig(channel, namespace, ProcessName.DEFAULT), MMKV.SINGLE_PROCESS_MODE);
            storages.put(namespace, storage);
        }
        return storage;
    }

    public boolean contains(String key, String namespace) {
        return storage(namespace).contains(key);
    }

    public boolean remove(String key, String namespace) {
        return storage(namespace).remove(key);
    }

    public boolean putString(String key, String value, String namespace) {
        return storage(namespace).putString(key, value);
    }

    public boolean putLong(String key, long value, String namespace) {
        return storage(namespace).putLong(key, value);
    }

    public long getLong(String key, long defaultValue, String namespace) {
        return storage(namespace).getLong(key, defaultValue);
    }
}
