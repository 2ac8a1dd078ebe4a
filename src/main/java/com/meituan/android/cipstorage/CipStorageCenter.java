/*
 * Gives out one shared storage object per channel name, each kept in the private SharedPreferences
 * file of that name. Writes commit synchronously, and only a successful commit notifies every
 * listener in the process-wide list with the channel, ProcessName.DEFAULT and the key. Objects are
 * stored as the serializer's text in a string value under their key, so getObject reads back that
 * text. The ProcessName and mode arguments do not change which file is used.
 */
package com.meituan.android.cipstorage;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A named key-value storage channel of the app, kept in the SharedPreferences file of that name.
 * Listeners added on any channel hear the changes of all channels.
 */
public class CipStorageCenter {

    private static final String DEFAULT_CHANNEL = "cips_default";
    /**
     * Cache of channels by name. Entries are never removed, so a channel name maps to the same
     * instance for the life of the process.
     */
    private static final Map<String, CipStorageCenter> channels = new ConcurrentHashMap<>();
    /**
     * Static, so a listener added through any channel hears commits on every channel.
     * Copy-on-write lets changed() iterate while other threads add listeners.
     */
    private static final CopyOnWriteArrayList<StorageChangeListener> listeners = new CopyOnWriteArrayList<>();

    private final String channel;
    private final SharedPreferences prefs;

    private CipStorageCenter(Context context, String channel) {
        this.channel = channel;
        // getSharedPreferences hands back the same preferences object for the same name within a
        // process, so equal channel names share one file.
        this.prefs = context.getApplicationContext().getSharedPreferences(channel, Context.MODE_PRIVATE);
    }

    /**
     * Double-checked lookup: the lock-free get serves the common case, and the second get under
     * the lock stops two racing threads from creating two instances for one channel.
     */
    public static CipStorageCenter instance(Context context, String channel) {
        CipStorageCenter center = channels.get(channel);
        if (center == null) {
            synchronized (channels) {
                center = channels.get(channel);
                if (center == null) {
                    center = new CipStorageCenter(context, channel);
                    channels.put(channel, center);
                }
            }
        }
        return center;
    }

    /** The mode says which processes share the channel; this app runs its storage in one process. */
    public static CipStorageCenter instance(Context context, String channel, int mode) {
        return instance(context, channel);
    }

    public static CipStorageCenter getInstance(Context context, String channel) {
        return instance(context, channel);
    }

    public static CipStorageCenter defaultInstance(Context context) {
        return instance(context, DEFAULT_CHANNEL);
    }

    public static CipStorageCenter getDefault(Context context) {
        return defaultInstance(context);
    }

    /**
     * Null and duplicates are ignored, so adding the same listener twice still gives it one call
     * per commit.
     */
    public void addListener(StorageChangeListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void registerChangeListener(CipStorageChangeListener listener) {
        addListener(listener);
    }

    public String getString(String key, String defaultValue) {
        return prefs.getString(key, defaultValue);
    }

    public boolean setString(String key, String value) {
        // commit() writes before it returns, so listeners hear of the key only after the value is
        // stored, and only when commit returned true.
        return changed(key, prefs.edit().putString(key, value).commit());
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }

    public int getInteger(String key, int defaultValue) {
        return prefs.getInt(key, defaultValue);
    }

    public boolean setInteger(String key, int value) {
        return changed(key, prefs.edit().putInt(key, value).commit());
    }

    public Set<String> getStringSet(String key, Set<String> defaultValue) {
        return prefs.getStringSet(key, defaultValue);
    }

    /**
     * Returns every entry of this channel's file, whatever process name is passed.
     */
    public Map<String, ?> getAll(ProcessName processName) {
        return prefs.getAll();
    }

    public boolean remove(String key, ProcessName processName) {
        return changed(key, prefs.edit().remove(key).commit());
    }

    public <T> boolean setObject(String key, T value, Serializer<T> serializer, ProcessName processName) {
        // Stores the serializer's text through setString, so the change is announced like any
        // other string write.
        return setString(key, serializer.serializeAsString(value));
    }

    public <T> T getObject(String key, Serializer<T> serializer, ProcessName processName) {
        // A missing key gives null without calling the serializer. Otherwise the key must hold a
        // string.
        String text = prefs.getString(key, null);
        return text == null ? null : serializer.deserializeFromString(text);
    }

    /**
     * Runs on the calling thread. A serializer or commit exception becomes success=false with the
     * exception text as the error, and the callback, if given, fires once either way.
     */
    public <T> void setObjectWithCallback(String key, T value, Serializer<T> serializer, CipStorageCallback<T> callback, ProcessName processName) {
        boolean success;
        String error = null;
        try {
            success = setObject(key, value, serializer, processName);
        } catch (Exception e) {
            success = false;
            error = e.toString();
        }
        if (callback != null) {
            callback.onSetFinish(success, key, processName, error);
        }
    }

    /**
     * Always returns the commit result unchanged. Listeners see ProcessName.DEFAULT, whatever
     * process name the caller gave.
     */
    private boolean changed(String key, boolean committed) {
        if (committed) {
            for (StorageChangeListener listener : listeners) {
                listener.onStorageChanged(channel, ProcessName.DEFAULT, key);
            }
        }
        return committed;
    }
}
