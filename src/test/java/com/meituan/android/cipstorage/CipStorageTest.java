/*
 * Exercises CipStorageImpl and the feed storage built on it, backed by MMKV files under the app's
 * files directory at cips, then the config's first value, then its second. StorageEnvironment.init
 * is called before any store is built, either directly or through evictAllOpen. The tests check
 * the boolean results of put, remove and clearAll, where values and object payloads land on disk,
 * and that data survives its store being closed by cache eviction. Objects are written through a
 * caller-supplied Serializer, and getAll shows them in their serialized string form.
 */
package com.meituan.android.cipstorage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.meituan.android.myfriends.feed.utils.FeedStorageUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Map;

/** Storage on MMKV: the feed's store, stored objects, clearing, and eviction of open stores. */
@RunWith(RobolectricTestRunner.class)
public class CipStorageTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Writes an int[] as its first two elements joined by a comma and parses them back, so {3, 4}
     * becomes "3,4"; only indices 0 and 1 are kept.
     */
    private static final Serializer<int[]> PAIR = new Serializer<int[]>() {
        @Override
        public int[] deserializeFromString(String s) {
            String[] parts = s.split(",");
            return new int[]{Integer.parseInt(parts[0]), Integer.parseInt(parts[1])};
        }

        @Override
        public String serializeAsString(int[] v) {
            return v[0] + "," + v[1];
        }
    };

    @Test
    public void feedStorageKeepsDraftsAndStatusOnDisk() {
        // Evicting first makes getFeedStorage open its stores afresh instead of reusing ones left
        // open by an earlier test.
        evictAllOpen();
        KeyValueStorage feed = FeedStorageUtils.getFeedStorage(context);
        // The third argument picks a namespace in the feed storage, so the same key is kept apart
        // under commentdraft and under status.
        assertTrue(feed.putString("feed-12-34", "draft text", "commentdraft"));
        assertTrue(feed.contains("feed-12-34", "commentdraft"));
        assertFalse("namespaces are apart", feed.contains("feed-12-34", "status"));
        assertTrue(feed.putLong("sp_takeout_yellow_note", 42L, "status"));
        // Each namespace gets its own MMKV directory; the status one is expected at
        // cips/homepage_feed/status/mmkv/data.
        assertTrue(new File(context.getFilesDir(), "cips/homepage_feed/status/mmkv/data").isFile());

        feed.remove("feed-12-34", "commentdraft");
        assertFalse(feed.contains("feed-12-34", "commentdraft"));

        // Evicting again closes the feed's stores, so the read below has to come from the file
        // rather than from memory.
        evictAllOpen();
        assertEquals("read back from disk after the store was closed", 42L,
                FeedStorageUtils.getFeedStorage(context).getLong("sp_takeout_yellow_note", 0L, "status"));
    }

    @Test
    public void objectsAreKeptInFilesOfTheirOwn() {
        StorageEnvironment.init(context);
        // The config's first two values become the directory cips/t/objects, and the store uses
        // single-process MMKV mode.
        CipStorageImpl storage = new CipStorageImpl(new StorageConfig("t", "objects", ProcessName.DEFAULT), MMKV.SINGLE_PROCESS_MODE);
        assertTrue(storage.putObject("pair", new int[]{3, 4}, PAIR));
        assertEquals(4, storage.getObject("pair", PAIR)[1]);
        assertTrue(storage.contains("pair"));
        // Object payloads live as separate files in an objects subdirectory, exactly one for the
        // one stored object.
        File[] payloads = new File(context.getFilesDir(), "cips/t/objects/objects").listFiles();
        assertEquals(1, payloads.length);

        storage.putInt("n", 1);
        // getAll lists an object under its plain key with the serialized string as its value,
        // alongside ordinary values and nothing else, so the size is 2.
        Map<String, ?> all = storage.getAll();
        assertEquals("3,4", all.get("pair"));
        assertEquals(1, all.get("n"));
        assertEquals(2, all.size());

        // Removing an object key returns true, makes getObject return null and deletes its payload
        // file.
        assertTrue(storage.remove("pair"));
        assertNull(storage.getObject("pair", PAIR));
        assertFalse("the payload file goes with its key", payloads[0].exists());
    }

    @Test
    public void badKeysAndClearing() {
        StorageEnvironment.init(context);
        CipStorageImpl storage = new CipStorageImpl(new StorageConfig("t", "clear", ProcessName.DEFAULT), MMKV.SINGLE_PROCESS_MODE);
        // Writes with an empty key or a key carrying the object prefix return false; a read with a
        // null key returns the default.
        assertFalse(storage.putString("", "x"));
        assertFalse("the object prefix is reserved", storage.putString("::Object::k", "x"));
        assertEquals(7, storage.getInt(null, 7));
        assertFalse(storage.putObject("k", null, PAIR));
        // An int read as a long returns the default 5 rather than converting; the ternary only
        // yields 0, failing the check, if putInt itself returned false.
        assertEquals("another type answers the default", 5L, (storage.putInt("i", 1) ? storage.getLong("i", 5L) : 0L));

        storage.putObject("o", new int[]{1, 2}, PAIR);
        storage.putString("s", "v");
        // clearAll deletes both the mmkv and objects directories of this config, yet the same
        // instance stays usable: the next read finds nothing and a new write succeeds.
        assertTrue(storage.clearAll());
        assertFalse(new File(context.getFilesDir(), "cips/t/clear/mmkv").exists());
        assertFalse(new File(context.getFilesDir(), "cips/t/clear/objects").exists());
        assertNull("the storage opens afresh and empty", storage.getString("s", null));
        assertTrue(storage.putString("s", "again"));
        assertEquals("again", storage.getString("s", null));
    }

    @Test(expected = StorageException.class)
    public void aStorageNeedsItsConfig() {
        // The constructor refuses a null config with StorageException.
        new CipStorageImpl(null, MMKV.SINGLE_PROCESS_MODE);
    }

    /** Opening more stores than the cache holds closes the least recently used ones. */
    private void evictAllOpen() {
        // The loop runs MAX_SIZE + 1 times, one more than the cache holds, so no store opened
        // before the call can remain among the most recently used; each new store is written once.
        StorageEnvironment.init(context);
        for (int i = 0; i <= StorageCache.MAX_SIZE; i++) {
            new CipStorageImpl(new StorageConfig("evict", "n" + i, ProcessName.DEFAULT), MMKV.SINGLE_PROCESS_MODE).putInt("i", i);
        }
    }
}
