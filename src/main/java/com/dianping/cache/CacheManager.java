/*
 * Caches byte arrays, Parcelables and Serializables by key and optional group, both in memory and
 * on disk. The static init must run first to create the cache and permanent directories; until
 * then every save and load returns false or null. Memory holds values in two LRU caches under a
 * "group_key" string, and the parity of its hash picks the cache. The disk copy is a file named by
 * the key's hash, placed in a directory chosen by lifetime and group. Saves and removals update
 * memory at once and queue the file work on the executor. Loads try memory first and then read the
 * file on the caller's thread. Each disk step holds a per-key lock object taken from lockFor and
 * released with unlock, and every lockFor must be paired with one unlock.
 */
package com.dianping.cache;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.util.LruCache;

import java.io.File;
import java.io.FileFilter;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class CacheManager {

    /**
     * Static and set once by init, so all uses of the singleton share the same two roots.
     */
    private static File cacheDir;
    private static File permanentDir;
    private static boolean initialized = false;
    /**
     * Must be declared before spareMemoryCache, whose initializer reads it; with 100, each of the
     * two caches holds 50 entries, since LruCache counts entries by default.
     */
    private int memorySize = 100;
    // entries are split between the two memory caches by the parity of the key's hash
    private LruCache<String, Entry> memoryCache = new LruCache(50);
    /**
     * Keys with an odd hash land here and keys with an even hash in memoryCache, so each key has a
     * single home that getMemory and removeMemory find the same way.
     */
    private LruCache<String, Entry> spareMemoryCache = new LruCache(memorySize - 50);
    /**
     * Maps a key to its lock object; it is guarded by synchronizing on itself and emptied once
     * lockCount returns to zero.
     */
    private final HashMap<String, Object> locks = new HashMap();
    /**
     * Keeps five core threads, with a 30-second keep-alive for extra threads. Because the queue is
     * unbounded, tasks wait in line once five threads are busy and no sixth thread is started.
     */
    ThreadPoolExecutor executor = new ThreadPoolExecutor(5, 10, 30L, TimeUnit.SECONDS, new LinkedBlockingQueue());
    Handler mainHandler;
    /**
     * Counts lockFor calls not yet matched by unlock, across all keys.
     */
    private int lockCount;
    private ArrayList<String> keys;

    /**
     * Private, so the only instance is the one InstanceHolder creates for getInstance.
     */
    private CacheManager() {
        this.mainHandler = new Handler(Looper.getMainLooper()) {
        };
        this.lockCount = 0;
        this.keys = new ArrayList();
    }

    public void trackKey(String key) {
        this.keys.add(key);
    }

    /**
     * Only the first call has an effect, and later contexts are ignored. mkdir creates just the
     * last level, which the app's cache and files directories already provide.
     */
    public static void init(Context context) {
        if (!initialized) {
            cacheDir = new File(context.getCacheDir(), "cache");
            if (!cacheDir.exists()) {
                cacheDir.mkdir();
            }

            permanentDir = new File(context.getFilesDir(), "permanent");
            if (!permanentDir.exists()) {
                permanentDir.mkdir();
            }

            initialized = true;
        }

    }

    /**
     * The holder class is initialized on the first call, and the JVM makes that one-time creation
     * thread-safe.
     */
    public static CacheManager getInstance() {
        return CacheManager.InstanceHolder.instance;
    }

    /**
     * The file name is the decimal String.hashCode of the key, and it can be negative, for example
     * "-1234".
     */
    private static String hashKey(String key) {
        return String.valueOf(key.hashCode());
    }

    /**
     * ("id", "img") gives "img_id" and ("id", null) gives "_id". clear uses the "group_" prefix
     * this forms to find a group's memory entries.
     */
    private static String buildKey(String key, String group) {
        return group == null ? "_" + key : group + "_" + key;
    }

    /**
     * Character code 95 is '_', so this returns the group part of a key built by buildKey, or null
     * when there is no separator.
     */
    private static String extractPrefix(String memoryKey) {
        int index = memoryKey.indexOf(95);
        return index != -1 ? memoryKey.substring(0, index) : null;
    }

    /**
     * Looking up an expired file deletes it as a side effect and returns null, the same result as
     * a missing file.
     */
    private static File findFile(String key, String group, long lifetime) {
        if (key == null) {
            return null;
        } else {
            File file = dirFor(group, lifetime);
            if (file == null) {
                return null;
            } else {
                file = new File(file, hashKey(key));
                if (file.exists()) {
                    if (isValid(file.lastModified(), lifetime)) {
                        return file;
                    }

                    file.delete();
                }

                return null;
            }
        }
    }

    /**
     * Gives the target path for writes without checking that the file exists or is valid; null
     * means the lifetime is too short for disk.
     */
    static File fileFor(String key, String group, long lifetime) {
        File dir = dirFor(group, lifetime);
        return dir == null ? null : new File(dir, hashKey(key));
    }

    // lifetimes of about a year or more go to the permanent directory; under an hour nothing is kept on disk
    public static File dirFor(String group, long lifetime) {
        File dir;
        // A two-hour lifetime goes to cacheDir, a 30-minute one returns null, and a lifetime of a
        // year or more goes to permanentDir.
        if (lifetime >= 31539600000L) {
            dir = permanentDir;
        } else {
            if (lifetime < 3600000L) {
                return null;
            }

            dir = cacheDir;
        }

        // Asking for a group's directory creates it if missing, so lookups and listings can leave
        // empty group directories behind.
        if (group != null) {
            dir = new File(dir, group);
            if (!dir.exists()) {
                dir.mkdirs();
            }
        }

        // Null when the directory could not be made or a plain file holds that name.
        return dir.exists() && dir.isDirectory() ? dir : null;
    }

    // a lifetime of exactly one day means the entry stays valid only until the end of the day it was saved
    private static boolean isValid(long savedAt, long lifetime) {
        long now = System.currentTimeMillis();
        // Permanent lifetimes never expire, whatever the saved time.
        if (lifetime >= 31539600000L) {
            return true;
        } else if (lifetime == 86400000L) {
            long dayEnd = endOfDay();
            return dayEnd - 86400000L <= savedAt && savedAt < dayEnd;
        } else {
            // Sliding expiry: saved at t with a two-hour lifetime, it is valid while now < t +
            // 7200000.
            return savedAt + lifetime > now;
        }
    }

    private void putMemory(String memoryKey, Object value) {
        if (memoryKey != null && value != null) {
            // Null keys and null values are ignored; storing under the same key replaces the entry
            // and resets its timestamp.
            if ((memoryKey.hashCode() & 1) == 0) {
                this.memoryCache.put(memoryKey, new Entry(value));
            } else {
                this.spareMemoryCache.put(memoryKey, new Entry(value));
            }
        }

    }

    /**
     * Memory validity is measured from the time the Entry was created, so a value copied back from
     * disk counts from the time of that read, not from when the file was saved.
     */
    private Object getMemory(String memoryKey, long lifetime) {
        if (memoryKey == null) {
            return null;
        } else {
            Entry entry;
            LruCache cache;
            if ((memoryKey.hashCode() & 1) == 0) {
                entry = this.memoryCache.get(memoryKey);
                cache = this.memoryCache;
            } else {
                entry = this.spareMemoryCache.get(memoryKey);
                cache = this.spareMemoryCache;
            }

            if (entry != null) {
                if (isValid(entry.timestamp, lifetime)) {
                    return entry.value;
                }

                // An expired entry is evicted at once, so the caller falls through to the disk
                // copy.
                cache.remove(memoryKey);
            }

            return null;
        }
    }

    private void removeMemory(String memoryKey) {
        if (memoryKey != null) {
            if ((memoryKey.hashCode() & 1) == 0) {
                this.memoryCache.remove(memoryKey);
            } else {
                this.spareMemoryCache.remove(memoryKey);
            }
        }

    }

    /**
     * Checks only the disk copy; a value that exists only in memory reports false, and an expired
     * file is deleted by this check.
     */
    public boolean exists(String key, String group, long lifetime) {
        return findFile(key, group, lifetime) != null;
    }

    /**
     * Returns true as soon as the write is queued; the memory copy is visible at once, but the
     * file may not exist yet.
     */
    public boolean saveBytes(final String key, final String group, final byte[] data, final long lifetime, boolean inMemory) {
        if (initialized && key != null && data != null) {
            if (inMemory) {
                this.putMemory(buildKey(key, group), data);
            }

            this.executor.submit(new Runnable() {
                public void run() {
                    File file = CacheManager.fileFor(key, group, lifetime);
                    // Lifetimes under an hour give no file, so such data lives only in memory.
                    if (file != null) {
                        // The lock is keyed by key alone, so the same key in different groups
                        // shares one lock; unlock runs inside the block to release the count that
                        // lockFor took.
                        synchronized (CacheManager.this.lockFor(key)) {
                            CacheFileUtil.writeBytes(file, data, group, key);
                            CacheManager.this.unlock();
                        }
                    }

                }
            });
            return true;
        } else {
            return false;
        }
    }

    public boolean saveBytes(final String key, final String group, final byte[] data, final long lifetime) {
        return this.saveBytes(key, group, data, lifetime, true);
    }

    /**
     * Same flow as saveBytes, but the memory cache keeps the caller's Parcelable object itself,
     * and the file is written by CacheFileUtil.writeParcelable.
     */
    public boolean saveParcelable(final String key, final String group, final Parcelable data, final long lifetime, boolean inMemory) {
        if (initialized && key != null && data != null) {
            if (inMemory) {
                this.putMemory(buildKey(key, group), data);
            }

            this.executor.submit(new Runnable() {
                public void run() {
                    File file = CacheManager.fileFor(key, group, lifetime);
                    if (file != null) {
                        synchronized (CacheManager.this.lockFor(key)) {
                            CacheFileUtil.writeParcelable(file, data, group, key);
                            CacheManager.this.unlock();
                        }
                    }

                }
            });
            return true;
        } else {
            return false;
        }
    }

    public boolean saveParcelable(final String key, final String group, final Parcelable data, final long lifetime) {
        return this.saveParcelable(key, group, data, lifetime, true);
    }

    /**
     * Same flow as saveBytes, with no overload that defaults inMemory.
     */
    public boolean saveSerializable(final String key, final String group, final Serializable data, final long lifetime, boolean inMemory) {
        if (initialized && key != null && data != null) {
            if (inMemory) {
                this.putMemory(buildKey(key, group), data);
            }

            this.executor.submit(new Runnable() {
                public void run() {
                    File file = CacheManager.fileFor(key, group, lifetime);
                    if (file != null) {
                        synchronized (CacheManager.this.lockFor(key)) {
                            CacheFileUtil.writeSerializable(file, data, group, key);
                            CacheManager.this.unlock();
                        }
                    }

                }
            });
            return true;
        } else {
            return false;
        }
    }

    /**
     * Null before init, for a missing or expired file, or for a lifetime with no disk directory;
     * memory-only values have no path.
     */
    public String getPath(String key, String group, long lifetime) {
        if (!initialized) {
            return null;
        } else {
            File file = findFile(key, group, lifetime);
            return file != null ? file.getAbsolutePath() : null;
        }
    }

    public byte[] loadBytes(String key, String group, long lifetime, boolean inMemory) {
        if (initialized && key != null) {
            if (inMemory) {
                Object cached = this.getMemory(buildKey(key, group), lifetime);
                // A memory value of another type, such as a cached Parcelable, is not returned
                // here; the method reads the file instead.
                if (cached instanceof byte[]) {
                    return (byte[]) cached;
                }
            }

            byte[] data;
            // The read holds the same per-key lock as the queued writes, so it does not read
            // during a write for that key.
            synchronized (this.lockFor(key)) {
                File file = findFile(key, group, lifetime);
                if (file != null) {
                    data = CacheFileUtil.readBytes(file);
                    // A successful disk read refills the memory cache, and later memory reads
                    // measure lifetime from this moment.
                    if (data != null && inMemory) {
                        this.putMemory(buildKey(key, group), data);
                    }
                } else {
                    data = null;
                }

                this.unlock();
            }

            return data;
        } else {
            return null;
        }
    }

    public byte[] loadBytes(String key, String group, long lifetime) {
        return this.loadBytes(key, group, lifetime, true);
    }

    /**
     * Any non-null memory value is returned whatever its type, so callers cast for themselves.
     */
    public Object loadObject(String key, String group, long lifetime, boolean inMemory) {
        if (initialized && key != null) {
            if (inMemory) {
                Object cached = this.getMemory(buildKey(key, group), lifetime);
                if (cached != null) {
                    return cached;
                }
            }

            synchronized (this.lockFor(key)) {
                File file = findFile(key, group, lifetime);
                Object result = null;
                if (file != null) {
                    result = CacheFileUtil.readObject(file);
                    if (result != null && inMemory) {
                        this.putMemory(buildKey(key, group), result);
                    }
                }

                this.unlock();
                return result;
            }
        } else {
            return null;
        }
    }

    public Object loadObject(String key, String group, long lifetime) {
        return this.loadObject(key, group, lifetime, true);
    }

    /**
     * The cast to T is unchecked, so a memory value of another type surfaces as a
     * ClassCastException at the caller. The creator is used only when reading from disk.
     */
    public <T> T loadParcelable(String key, String group, long lifetime, boolean inMemory, Parcelable.Creator<T> creator) {
        if (initialized && key != null) {
            if (inMemory) {
                Object cached = this.getMemory(buildKey(key, group), lifetime);
                if (cached != null) {
                    return (T) cached;
                }
            }

            synchronized (this.lockFor(key)) {
                File file = findFile(key, group, lifetime);
                Object result = null;
                if (file != null) {
                    result = CacheFileUtil.readParcelable(file, creator);
                    if (result != null && inMemory) {
                        this.putMemory(buildKey(key, group), result);
                    }
                }

                this.unlock();
                return (T) result;
            }
        } else {
            return null;
        }
    }

    public <T> T loadParcelable(String key, String group, long lifetime, Parcelable.Creator<T> creator) {
        return this.<T>loadParcelable(key, group, lifetime, true, creator);
    }

    /**
     * Deletes the key's file under both roots whatever its lifetime, after dropping the memory
     * copy at once; true means the deletion is queued.
     */
    public boolean remove(final String key, final String group) {
        if (initialized && key != null) {
            this.removeMemory(buildKey(key, group));
            this.executor.submit(new Runnable() {
                public void run() {
                    synchronized (CacheManager.this.lockFor(key)) {
                        File[] roots = new File[]{CacheManager.cacheDir, CacheManager.permanentDir};

                        for (int i = 0; i < roots.length; ++i) {
                            // A null group means the file sits directly in the root directory,
                            // matching dirFor.
                            File dir = group == null ? roots[i] : new File(roots[i], group);
                            File file = new File(dir, CacheManager.hashKey(key));
                            if (file.exists() && file.isFile()) {
                                file.delete();
                            }
                        }

                        CacheManager.this.unlock();
                    }

                }
            });
            return true;
        } else {
            return false;
        }
    }

    /**
     * Unlike remove, this only looks in the directory matching this lifetime, and only deletes a
     * file that is still valid; findFile has already deleted an expired one.
     */
    public boolean removeFile(final String key, final String group, final long lifetime) {
        if (initialized && key != null) {
            this.removeMemory(buildKey(key, group));
            this.executor.submit(new Runnable() {
                public void run() {
                    synchronized (CacheManager.this.lockFor(key)) {
                        File file = CacheManager.findFile(key, group, lifetime);
                        if (file != null && file.exists()) {
                            file.delete();
                        }

                        CacheManager.this.unlock();
                    }

                }
            });
            return true;
        } else {
            return false;
        }
    }

    public void clearAll(String group) {
        this.clear(group, true, true);
    }

    /**
     * A null group does nothing, so entries saved with no group cannot be cleared this way.
     */
    public void clear(final String group, boolean clearMemory, boolean clearDisk) {
        if (initialized && group != null) {
            if (clearMemory) {
                LruCache[] caches = new LruCache[]{this.memoryCache, this.spareMemoryCache};

                for (int i = 0; i < caches.length; ++i) {
                    LruCache cache = caches[i];
                    // Iterates over a snapshot so that removing keys does not disturb the live
                    // cache during iteration.
                    Set memoryKeys = cache.snapshot().keySet();
                    Iterator iterator = memoryKeys.iterator();

                    while (iterator.hasNext()) {
                        String memoryKey = (String) iterator.next();
                        // The trailing '_' limits the match to this group: "img" clears "img_a"
                        // but not "imgx_a".
                        if (memoryKey.startsWith(group + "_")) {
                            cache.remove(memoryKey);
                        }
                    }
                }
            }

            if (clearDisk) {
                this.executor.submit(new Runnable() {
                    public void run() {
                        // Locks on the group name, which comes from the same lockFor table as
                        // per-key locks.
                        synchronized (CacheManager.this.lockFor(group)) {
                            File[] roots = new File[]{CacheManager.cacheDir, CacheManager.permanentDir};

                            for (int i = 0; i < roots.length; ++i) {
                                File dir = new File(roots[i], group);
                                File[] files = dir.listFiles();
                                if (files != null) {
                                    File[] toDelete = files;
                                    int count = files.length;

                                    for (int j = 0; j < count; ++j) {
                                        File file = toDelete[j];
                                        file.delete();
                                    }

                                    // Removes the group directory after its files; this fails
                                    // while it still holds anything that could not be deleted.
                                    dir.delete();
                                }
                            }

                            CacheManager.this.unlock();
                        }

                    }
                });
            }

        }
    }

    /**
     * Fields 11 to 14 are HOUR_OF_DAY, MINUTE, SECOND and MILLISECOND; setting the hour to 24 on
     * the lenient default Calendar rolls to midnight at the start of tomorrow.
     */
    public static long endOfDay() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(11, 24);
        calendar.set(12, 0);
        calendar.set(13, 0);
        calendar.set(14, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * Lists the files in the directory for this group and lifetime without checking expiry; a null
     * group or an unusable lifetime gives an empty list.
     */
    public ArrayList<File> listFiles(String group, long lifetime) {
        final ArrayList files = new ArrayList();
        if (group != null) {
            File dir = dirFor(group, lifetime);
            if (dir != null) {
                // The filter is used to collect plain files into the list; the array that
                // listFiles returns is discarded.
                dir.listFiles(new FileFilter() {
                    public boolean accept(File file) {
                        if (file.isFile()) {
                            files.add(file);
                            return true;
                        } else {
                            return false;
                        }
                    }
                });
            }
        }

        return files;
    }

    // lock objects are shared per key and all dropped once every taker has called unlock()
    Object lockFor(String key) {
        // The count rises on every call, even when the key's lock already exists, so each call
        // needs its own unlock.
        synchronized (this.locks) {
            ++this.lockCount;
            Object lock = this.locks.get(key);
            if (lock == null) {
                lock = new Object();
                this.locks.put(key, lock);
            }

            return lock;
        }
    }

    void unlock() {
        synchronized (this.locks) {
            --this.lockCount;
            // Once no caller holds any lock, all lock objects are dropped and the next lockFor
            // creates new ones.
            if (this.lockCount == 0) {
                this.locks.clear();
            }

        }
    }

    /**
     * Holds the singleton so it is built lazily on first access.
     */
    private static class InstanceHolder {
        static final CacheManager instance = new CacheManager();
    }

    public static class Entry {
        /**
         * Set when the Entry is created, which is the moment putMemory stores a value; getMemory
         * measures lifetime from it.
         */
        public final long timestamp = System.currentTimeMillis();
        public final Object value;

        public Entry(Object value) {
            this.value = value;
        }
    }
}
