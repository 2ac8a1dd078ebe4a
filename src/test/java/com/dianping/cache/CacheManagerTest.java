package com.dianping.cache;

import com.dianping.gryphon.BaseStore;
import com.dianping.gryphon.CacheFactory;
import com.dianping.imagemanager.Images;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CacheManagerTest {
    private static final long DAY = 86400000L;
    private final CacheManager cache = CacheManager.getInstance();

    @Test
    public void keepsBytesAndObjectsOnDiskAcrossTheMemoryCache() throws Exception {
        byte[] data = {1, 2, 3};
        assertTrue(cache.saveBytes("k", "g", data, 7 * DAY));
        Images.waitFor(() -> cache.exists("k", "g", 7 * DAY));
        assertArrayEquals(data, cache.loadBytes("k", "g", 7 * DAY, false));
        assertTrue(cache.getPath("k", "g", 7 * DAY).contains("/cache/g/"));

        ArrayList<String> list = new ArrayList<>();
        list.add("x");
        cache.saveSerializable("o", "g", list, 31539600000L, false);
        Images.waitFor(() -> cache.exists("o", "g", 31539600000L));
        assertEquals(list, cache.loadObject("o", "g", 31539600000L, false));
        assertTrue(cache.getPath("o", "g", 31539600000L).contains("/permanent/g/"));
        assertEquals(1, cache.listFiles("g", 7 * DAY).size());

        cache.remove("k", "g");
        Images.waitFor(() -> !cache.exists("k", "g", 7 * DAY));
        assertNull(cache.loadBytes("k", "g", 7 * DAY));
    }

    @Test
    public void shortLivedEntriesStayInMemoryOnly() {
        cache.saveBytes("s", "g2", new byte[]{9}, 60000L);
        assertArrayEquals(new byte[]{9}, cache.loadBytes("s", "g2", 60000L));
        assertNull(CacheManager.dirFor("g2", 60000L));
        cache.clear("g2", true, false);
        assertNull(cache.loadBytes("s", "g2", 60000L));
    }

    @Test
    public void clearingAGroupWithAnUnderscoreDropsItsMemoryEntries() {
        cache.saveBytes("s", "my_group", new byte[]{7}, 60000L);
        cache.clear("my_group", true, false);
        assertNull(cache.loadBytes("s", "my_group", 60000L));
    }

    @Test
    public void aOneDayEntryLastsUntilMidnight() throws Exception {
        cache.saveBytes("d", "g3", new byte[]{4}, DAY, false);
        Images.waitFor(() -> cache.exists("d", "g3", DAY));
        File f = new File(cache.getPath("d", "g3", DAY));
        assertTrue(f.setLastModified(CacheManager.endOfDay() - DAY - 1000));
        assertFalse(cache.exists("d", "g3", DAY));
    }

    @Test
    public void gryphonStoreWritesReadsAndDeletes() throws Exception {
        final BaseStore store = CacheFactory.getCache(null);
        assertTrue(store.write(new byte[]{5, 6}, "hash1"));
        Images.waitFor(() -> store.read("hash1") != null);
        assertEquals(2, new File(store.read("hash1")).length());
        store.delete("hash1");
        Images.waitFor(() -> store.read("hash1") == null);
    }
}
