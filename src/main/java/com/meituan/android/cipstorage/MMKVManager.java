/*
 * Keeps a process-wide cache that maps each storage config to one opened MMKV instance and its
 * observers. getMMKV opens an instance and caches it on a miss. removeConfig drops the entry,
 * closes the instance and then deletes that config's files, whereas an eviction from the cache
 * only closes it. removeConfigs applies that removal to every cached config of the given
 * processes, and ClearAllTask does so for all processes before emptying both root directories.
 */
package com.meituan.android.cipstorage;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

class MMKVManager implements StorageEnvironment.Listener, StorageCallback, StorageCache.CacheListener {

    private final StorageCache configCache = new StorageCache(this);

    private MMKVManager() {
        StorageEnvironment.register(this);
    }

    static MMKVManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * The holder class is initialized on the first getInstance call, so the single manager is
     * created lazily and only once, under the JVM's class-initialization lock.
     */
    private static class InstanceHolder {
        static MMKVManager instance = new MMKVManager();
    }

    /**
     * Unlike removeConfig, eviction closes the instance without deleting any files, and observers
     * are notified before the close starts.
     */
    @Override
    public void onEvicted(StorageConfig config, MMKVWrapper wrapper) {
        if (wrapper != null) {
            wrapper.notifyObservers();
            wrapper.mmkv.close((MMKV.ICallBack) null);
        }
    }

    //一个进程中可能存在多个config
    private List<StorageConfig> findConfigsByProcess(ProcessName process) {
        List<StorageConfig> result = new LinkedList<>();
        // Matches are copied into a new list, so removeConfigs can remove them from the cache
        // without iterating over the cache itself.
        for (StorageConfig config : configCache.keys()) {
            if (config.process.equals(process)) {
                result.add(config);
            }
        }
        return result;
    }

    void removeConfigs(final List<ProcessName> processes) {
        if (processes == null) {
            throw new StorageException((short) 1, "config List can't be null");
        }
        synchronized (this) {
            for (ProcessName process : processes) {
                List<StorageConfig> configs = findConfigsByProcess(process);
                if (configs == null || configs.size() == 0) {
                    continue;
                }
                for (StorageConfig config : configs) {
                    removeConfig(config);
                }
            }
        }
    }

    /**
     * Deletes each child but leaves the directory itself; a missing path, a plain file, or a
     * listFiles failure that returns null deletes nothing.
     */
    static void deleteDirectoryContents(File file) {
        if (file != null && file.exists() && file.isDirectory()) {
            File[] subFiles = file.listFiles();
            if (subFiles != null && subFiles.length > 0) {
                for (File subFile : subFiles) {
                    FileUtil.delete(subFile.getAbsolutePath());
                }
            }
        }
    }

    void removeConfig(final StorageConfig config) {
        synchronized (this) {
            final MMKVWrapper wrapper = configCache.get(config);
            if (wrapper != null) {
                // The entry leaves the cache before the close, so a later getMMKV call opens a
                // fresh instance. A config that is not cached here has none of its files deleted.
                configCache.remove(config);
                wrapper.mmkv.close(new MMKV.ICallBack() {
                    @Override
                    public void callback(boolean success) {
                        // The callback ignores success, so the files below are deleted even if the
                        // close reports failure.
                        wrapper.notifyObservers();
                        // 关闭后删除该config相关的所有文件
                        FileUtil.delete(KeyUtil.mapDirPath(config));
                        FileUtil.delete(KeyUtil.objectDirPath(config));
                        FileUtil.delete(KeyUtil.configKey(config));
                        FileUtil.delete(KeyUtil.configFilePath(config, true));
                    }
                });
            }
        }
    }

    /**
     * 获取config对应的MMKV实例，不存在时创建并缓存
     *
     * @param config
     * @return 相应的MMKV实例
     */
    MMKV getMMKV(StorageConfig config, int methodMode, MMKVObserver observer) {
        synchronized (this) {
            MMKVWrapper wrapper = configCache.get(config);
            if (wrapper == null) {
                wrapper = new MMKVWrapper(MMKV.open(KeyUtil.mapDirPath(config), methodMode));
                configCache.put(config, wrapper);
            }
            wrapper.addObserver(observer);
            return wrapper.mmkv;
        }
    }

    static class ClearAllTask implements Runnable {
        MMKVManager manager;

        @Override
        public void run() {
            // manager must be assigned before run. Cached configs are removed first, and then both
            // root directories are emptied of whatever remains.
            manager.removeConfigs(ProcessName.getAll());
            MMKVManager.deleteDirectoryContents(new File(KeyUtil.rootDirPath(true)));
            MMKVManager.deleteDirectoryContents(new File(KeyUtil.rootDirPath(false)));
        }
    }
}
