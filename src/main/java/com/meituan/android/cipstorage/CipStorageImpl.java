/*
 * Exposes a typed key-value store for one storage config, backed by an MMKV instance fetched
 * lazily from MMKVManager. Primitives, strings and string sets go straight to that instance.
 * Objects are serialized into a separate file, and a flag entry "::Object::<key>" holds that
 * file's name so get, remove and getAll can find it. Every public method is synchronized and
 * reaches the instance through ensureMmkv, which also marks the config as used. Keys that are
 * empty or carry the flag prefix are refused.
 */
package com.meituan.android.cipstorage;

import android.text.TextUtils;
import android.util.SparseArray;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

class CipStorageImpl implements Storage, MMKVObserver {
    private final StorageConfig config;
    private volatile MMKV mmkv;
    private final int mode;

    public CipStorageImpl(StorageConfig config, int mode) {
        if (config == null) {
            throw new StorageException((short) 1, "mapId can't be null");
        }
        this.config = config;
        this.mode = mode;
    }

    //懒加载MMKV实例
    private synchronized MMKV ensureMmkv() {
        // Only the first call after construction or after close asks the manager; later calls
        // reuse the reference, while markUsed still runs every time.
        if (mmkv == null) {
            mmkv = MMKVManager.getInstance().getMMKV(config, mode, this);
        }
        config.markUsed();
        return mmkv;
    }

    //检查key是否合法，内部key前缀不允许由外部设置
    private boolean isValidKey(String key) {
        // TextUtils.isEmpty treats null as empty, so both null and "" are refused, and the prefix
        // check stops callers from overwriting flag entries. An invalid key makes every put return
        // false and every get return its default.
        return !(TextUtils.isEmpty(key) || key.startsWith("::Object::"));
    }

    @Override
    public synchronized StorageConfig getConfig() {
        return config;
    }

    @Override
    public synchronized boolean putBoolean(String key, boolean value) {
        return isValidKey(key) && ensureMmkv().putBoolean(key, value);
    }

    @Override
    public synchronized boolean getBoolean(String key, boolean defaultValue) {
        return isValidKey(key) ? ensureMmkv().getBoolean(key, defaultValue) : defaultValue;
    }

    @Override
    public synchronized boolean putInt(String key, int value) {
        return isValidKey(key) && ensureMmkv().putInt(key, value);
    }

    @Override
    public synchronized int getInt(String key, int defaultValue) {
        return isValidKey(key) ? ensureMmkv().getInt(key, defaultValue) : defaultValue;
    }

    @Override
    public synchronized boolean putLong(String key, long value) {
        return isValidKey(key) && ensureMmkv().putLong(key, value);
    }

    @Override
    public synchronized long getLong(String key, long defaultValue) {
        return isValidKey(key) ? ensureMmkv().getLong(key, defaultValue) : defaultValue;
    }

    @Override
    public synchronized boolean putFloat(String key, float value) {
        return isValidKey(key) && ensureMmkv().putFloat(key, value);
    }

    @Override
    public synchronized float getFloat(String key, float defaultValue) {
        return isValidKey(key) ? ensureMmkv().getFloat(key, defaultValue) : defaultValue;
    }

    @Override
    public synchronized boolean putDouble(String key, double value) {
        return isValidKey(key) && ensureMmkv().putDouble(key, value);
    }

    @Override
    public synchronized double getDouble(String key, double defaultValue) {
        return (isValidKey(key)) ? ensureMmkv().getDouble(key, defaultValue) : defaultValue;
    }

    @Override
    public synchronized boolean putString(String key, String value) {
        return isValidKey(key) && ensureMmkv().putString(key, value);
    }

    @Override
    public synchronized String getString(String key, String defaultValue) {
        return isValidKey(key) ? ensureMmkv().getString(key, defaultValue) : defaultValue;
    }

    @Override
    public synchronized boolean putStringSet(String key, Set<String> value) {
        return isValidKey(key) && ensureMmkv().putStringSet(key, value);
    }

    @Override
    public synchronized Set<String> getStringSet(String key, Set<String> defaultValue) {
        return isValidKey(key) ? ensureMmkv().getStringSet(key, defaultValue) : defaultValue;
    }

    @Override
    public synchronized <T> boolean putObject(final String key, final T value, final Serializer<T> serializer) {
        if (!isValidKey(key) || value == null || serializer == null) {
            return false;
        }
        // objectKey names the file that holds the serialized text; storing it as the flag value
        // lets remove and getAll reach that file later.
        final String objectKey = buildObjectKey(key);
        String flagKey = toObjectKey(key);
        // results[0] holds the outcome of the flag write and results[1] that of the file write,
        // which the callback attempts only when the flag write reports success; true is returned
        // only if both are set when the return is reached.
        final boolean[] results = new boolean[2];
        results[0] = ensureMmkv().putStringWithCallback(flagKey, objectKey, new MMKV.ICallBack() {
            @Override
            public void callback(boolean success) {
                if (success) {
                    results[1] = ValueCodec.write(StorageEnvironment.context, objectKey, serializer.serializeAsString(value));
                }
            }
        });
        return results[0] && results[1];
    }

    @Override
    public synchronized <T> T getObject(final String key, final Serializer<T> serializer) {
        if (!isValidKey(key) || serializer == null) {
            return null;
        }
        //保存回调中读取到的结果
        final SparseArray<T> holder = new SparseArray<>(1);
        ensureMmkv().getStringWithCallback(toObjectKey(key), null, new MMKV.ICallBack() {
            @Override
            public void callback(boolean success) {
                if (success) {
                    String content = ValueCodec.read(StorageEnvironment.context, buildObjectKey(key));
                    holder.put(0, serializer.deserializeFromString(content));
                }
            }
        });
        // With no successful callback the holder stays empty, so null is returned, just as for a
        // missing object.
        return holder.get(0, null);
    }

    @Override
    public synchronized boolean remove(String key) {
        if (!isValidKey(key)) {
            return false;
        }
        final String flagKey = toObjectKey(key);
        // The file name is read before the flag entry is removed, because the removal callback
        // needs it to delete the object file.
        final String objectKey = ensureMmkv().getStringValue(flagKey);
        // The plain key is removed as well, so one call clears both a primitive value and an
        // object stored under the same name.
        ensureMmkv().removeWithCallback(key, (MMKV.ICallBack) null);
        ensureMmkv().removeWithCallback(flagKey, new MMKV.ICallBack() {
            @Override
            public void callback(boolean success) {
                if (success) {
                    FileUtil.delete(objectKey);
                }
            }
        });
        return true;
    }

    @Override
    public synchronized boolean clearAll() {
        // Opens the instance if this object holds none, so the manager's cache has an entry for
        // removeConfig to close and delete.
        ensureMmkv();
        MMKVManager.getInstance().removeConfig(config);
        return true;
    }

    @Override
    public synchronized boolean contains(String key) {
        return isValidKey(key) && (ensureMmkv().containsKey(key) || ensureMmkv().containsKey(toObjectKey(key)));
    }

    @Override
    public synchronized void close() {
        // Only the local reference is dropped; the manager's cache entry is untouched, and the
        // next call fetches the instance again through ensureMmkv.
        mmkv = null;
    }

    //objectKey由config的key和用户key的摘要共同决定
    private String buildObjectKey(String key) {
        return KeyUtil.configKey(config) + KeyUtil.digest(key.getBytes());
    }

    private String toObjectKey(String key) {
        return "::Object::" + key;
    }

    // 获取所有key-value，对象类型的key去掉内部前缀并读出其内容
    @Override
    public synchronized Map<String, ?> getAll() {
        final HashMap<String, Object> all = new HashMap<>();
        ensureMmkv().getAll(all, new MMKV.ICallBack() {
            @Override
            public void callback(boolean success) {
                if (success) {
                    Iterator<Map.Entry<String, Object>> iterator = all.entrySet().iterator();
                    // Object entries go into a separate map and are merged after the loop, since
                    // adding to all while iterating over it would break the iterator.
                    Map<String, Object> objectMap = new HashMap<>();
                    while (iterator.hasNext()) {
                        Map.Entry<String, Object> entry = iterator.next();
                        String originKey = entry.getKey();
                        if (originKey.startsWith("::Object::")) {
                            // For example "::Object::user" becomes "user", and its value, the
                            // stored file name, is replaced by the file's serialized text rather
                            // than by a deserialized object.
                            String realKey = originKey.substring("::Object::".length());
                            objectMap.put(realKey, ValueCodec.read(StorageEnvironment.context, entry.getValue().toString()));
                            iterator.remove();
                        }
                    }
                    // This merge runs last, so an object's text overwrites a plain value stored
                    // under the same key.
                    all.putAll(objectMap);
                }
            }
        });
        return all;
    }

}
