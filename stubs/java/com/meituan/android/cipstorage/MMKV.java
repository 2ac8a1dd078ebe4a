package com.meituan.android.cipstorage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the MMKV native key-value engine (its libmmkv is built for Android's libc and can't
 * load on the host JVM): one map per folder, kept in memory and written whole to
 * &lt;folder&gt;/data after each change, read back on open. Values are booleans, numbers, strings and
 * string sets; a getter of another type than the stored one answers its default.
 */
public class MMKV {
    public static final int SINGLE_PROCESS_MODE = 1;
    public static final int MULTI_PROCESS_MODE = 2;

    public interface ICallBack {
        void callback(boolean success);
    }

    private final File file;
    private final HashMap<String, Object> values;
    private boolean closed;

    private MMKV(File file, HashMap<String, Object> values) {
        this.file = file;
        this.values = values;
    }

    @SuppressWarnings("unchecked")
    public static MMKV open(String dirPath, int mode) {
        File file = new File(dirPath, "data");
        HashMap<String, Object> values = new HashMap<>();
        if (file.isFile()) {
            try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
                values = (HashMap<String, Object>) in.readObject();
            } catch (IOException | ClassNotFoundException | ClassCastException e) {
                // a damaged file starts over empty
            }
        }
        return new MMKV(file, values);
    }

    public synchronized void close(ICallBack callBack) {
        closed = true;
        if (callBack != null) {
            callBack.callback(true);
        }
    }

    private synchronized boolean put(String key, Object value) {
        if (closed) {
            return false;
        }
        values.put(key, value);
        return save();
    }

    private boolean save() {
        file.getParentFile().mkdirs();
        File tmp = new File(file.getPath() + ".tmp");
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(tmp))) {
            out.writeObject(values);
        } catch (IOException e) {
            return false;
        }
        return tmp.renameTo(file);
    }

    @SuppressWarnings("unchecked")
    private synchronized <T> T get(String key, Class<T> type, T defaultValue) {
        Object value = values.get(key);
        return type.isInstance(value) ? (T) value : defaultValue;
    }

    public boolean putBoolean(String key, boolean value) {
        return put(key, value);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return get(key, Boolean.class, defaultValue);
    }

    public boolean putInt(String key, int value) {
        return put(key, value);
    }

    public int getInt(String key, int defaultValue) {
        return get(key, Integer.class, defaultValue);
    }

    public boolean putLong(String key, long value) {
        return put(key, value);
    }

    public long getLong(String key, long defaultValue) {
        return get(key, Long.class, defaultValue);
    }

    public boolean putFloat(String key, float value) {
        return put(key, value);
    }

    public float getFloat(String key, float defaultValue) {
        return get(key, Float.class, defaultValue);
    }

    public boolean putDouble(String key, double value) {
        return put(key, value);
    }

    public double getDouble(String key, double defaultValue) {
        return get(key, Double.class, defaultValue);
    }

    /** A null value removes the key. */
    public boolean putString(String key, String value) {
        return value == null ? remove(key) : put(key, value);
    }

    public String getString(String key, String defaultValue) {
        return get(key, String.class, defaultValue);
    }

    public String getStringValue(String key) {
        return get(key, String.class, null);
    }

    public boolean putStringSet(String key, Set<String> value) {
        return value == null ? remove(key) : put(key, new HashSet<>(value));
    }

    @SuppressWarnings("unchecked")
    public Set<String> getStringSet(String key, Set<String> defaultValue) {
        Set<String> value = get(key, HashSet.class, null);
        return value != null ? new HashSet<>(value) : defaultValue;
    }

    /** The callback hears whether the value was written. */
    public boolean putStringWithCallback(String key, String value, ICallBack callBack) {
        boolean success = putString(key, value);
        if (callBack != null) {
            callBack.callback(success);
        }
        return success;
    }

    /** The callback hears whether a string is stored under the key. */
    public String getStringWithCallback(String key, String defaultValue, ICallBack callBack) {
        String value = getStringValue(key);
        if (callBack != null) {
            callBack.callback(value != null);
        }
        return value != null ? value : defaultValue;
    }

    /**
     * The callback hears whether the key was there; it runs before the entry goes, so it can still
     * read the old value.
     */
    public synchronized boolean removeWithCallback(String key, ICallBack callBack) {
        boolean present = values.containsKey(key);
        if (callBack != null) {
            callBack.callback(present);
        }
        return remove(key);
    }

    private synchronized boolean remove(String key) {
        if (closed) {
            return false;
        }
        return values.remove(key) == null || save();
    }

    public synchronized boolean containsKey(String key) {
        return values.containsKey(key);
    }

    /** Copies all entries into the given map; the callback hears that they are there. */
    public synchronized void getAll(Map<String, Object> out, ICallBack callBack) {
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            Object value = entry.getValue();
            out.put(entry.getKey(), value instanceof HashSet ? new HashSet<>((Set<?>) value) : (Serializable) value);
        }
        if (callBack != null) {
            callBack.callback(true);
        }
    }
}
