/*
 * Tests the shared script cache against its real cache folders under Robolectric. Saving a script
 * only queues its file for a background writer, so tests poll getPicassoNames until the name shows
 * up before they read, remove or list. Each test runs after setUp, which resets the CacheManager's
 * static initialized flag by reflection, initialises the cache on the current test application and
 * clears both the "picasso" and "picasso_group_new" stores. Between them the tests check lookups,
 * removal that only happens when the hash matches, request parameters, group rewriting, header
 * parsing and raw byte storage.
 */
package com.dianping.picassocache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dianping.cache.CacheManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/** The script cache keeps scripts and groups in the cache files and answers lookups from them. */
@RunWith(RobolectricTestRunner.class)
public class PicassoCacheTest {
    /**
     * One singleton serves every test, so state left by one test carries into the next unless
     * setUp resets it.
     */
    private final PicassoCache cache = PicassoCache.instance;

    @Before
    public void setUp() throws Exception {
        // the cache keeps the folders of the first app it was started with; point it at this one
        java.lang.reflect.Field initialized = com.dianping.cache.CacheManager.class.getDeclaredField("initialized");
        initialized.setAccessible(true);
        // Passing null as the target works only because the flag is static; setting it to false
        // makes the next init take this application's folders.
        initialized.set(null, false);
        cache.init(RuntimeEnvironment.getApplication());
        // the folders are new; entries of earlier tests may still be in memory
        com.dianping.cache.CacheManager.getInstance().clear("picasso", true, false);
        // Both stores are cleared because the group tests write the second one, and a group left
        // over from an earlier test would change the expected file lists.
        com.dianping.cache.CacheManager.getInstance().clear("picasso_group_new", true, false);
    }

    /**
     * The parameter names do not match the fields they fill: hash goes to filePath, content to
     * md5, version to url and preload to valid, and the assertions below check those fields.
     */
    private static CacheItem item(String name, String hash, String content, String version, boolean preload) {
        CacheItem item = new CacheItem();
        item.key = name;
        item.filePath = hash;
        item.md5 = content;
        item.url = version;
        item.valid = preload;
        return item;
    }

    /** Waits for the cache's background writer to put the file of the script down. */
    private void awaitFile(String name) throws InterruptedException {
        // The loop polls at most 1000 times at 10 ms, about ten seconds, and stops as soon as the
        // name is listed.
        for (int i = 0; i < 1000 && !cache.getPicassoNames().contains(name); i++) {
            Thread.sleep(10);
        }
        // The assertion after the loop turns a write that never lands into a failure here rather
        // than a confusing null later.
        assertTrue(cache.getPicassoNames().contains(name));
    }

    @Test
    public void savedScriptIsReadBackFromItsFileAndListed() throws Exception {
        cache.saveCacheItem(item("Page-bundle.js", "h1", "var a = 1;", "1700000000000", true));
        awaitFile("Page-bundle.js");
        // a fresh read of the file, not the memory copy
        CacheManager.getInstance().clear("picasso", true, false);

        CacheItem read = cache.getCacheItem("Page-bundle.js");
        assertEquals("Page-bundle.js", read.key);
        assertEquals("h1", read.filePath);
        assertEquals("var a = 1;", read.md5);
        assertEquals("1700000000000", read.url);
        assertTrue(read.valid);
        // A name that was never saved comes back as null, not as an empty item.
        assertNull(cache.getCacheItem("Other-bundle.js"));
    }

    @Test
    public void itemWithoutHashOrContentIsNotSaved() {
        // Neither item passes the check, so nothing is queued and the lookups can run at once with
        // no wait.
        cache.saveCacheItem(item("NoHash.js", "", "code", null, false));
        cache.saveCacheItem(item("NoContent.js", "h", null, null, false));
        assertNull(cache.getCacheItem("NoHash.js"));
        assertNull(cache.getCacheItem("NoContent.js"));
    }

    @Test
    public void removalNeedsTheCachedHash() throws Exception {
        cache.saveCacheItem(item("A.js", "h1", "a", null, false));
        awaitFile("A.js");
        // The hash h0 does not match the stored h1, so the item and its content stay.
        cache.removeIfHashMatches("A.js", "h0");
        assertEquals("a", cache.getCacheItem("A.js").md5);
        cache.removeIfHashMatches("A.js", "h1");
        // the file goes on the cache's background writer (a read before that would cache it again)
        for (int i = 0; i < 1000 && cache.getPicassoNames().contains("A.js"); i++) {
            Thread.sleep(10);
        }
        assertNull(cache.getCacheItem("A.js"));
    }

    @Test
    public void requestParamsNameTheCachedVersions() {
        // Nothing waits for the files here, so the parameters are built from what the cache holds
        // in memory.
        cache.saveCacheItem(item("a.js", "h1", "a", null, false));
        cache.saveCacheItem(item("b.js", "h2", "b", null, false));
        ResourceParams names = new ResourceParams();
        names.setJsNames(new String[]{"a.js", "c.js"});
        // Each requested name is paired with its filePath, and a name the cache lacks gets 0: a.js
        // gives a.js:h1 and c.js gives c.js:0, joined by a bar; b.js is cached but not requested,
        // so it is left out.
        assertEquals("a.js:h1|c.js:0", cache.buildPicassoParams(names).get("picasso"));

        cache.saveGroup("grp", new String[]{"a.js", "b.js"});
        assertEquals(Arrays.asList("a.js", "b.js"), Arrays.asList(cache.getGroupFiles("grp")));
        ResourceParams group = new ResourceParams();
        group.groupName = "grp";
        // With a group name, every file of the group is listed with its hash, and ";grp" is
        // appended after them.
        assertEquals("a.js:h1|b.js:h2;grp", cache.buildPicassoParams(group).get("picasso"));
        // A request with no names and no group yields an empty map, with no "picasso" entry at
        // all.
        assertTrue(cache.buildPicassoParams(new ResourceParams()).isEmpty());
    }

    @Test
    public void collectedSpecsAreCachedAndRewriteTheGroup() {
        cache.saveCacheItem(item("old.js", "h0", "old", null, false));
        cache.saveGroup("grp", new String[]{"old.js"});
        ResourceSpec inline = new ResourceSpec();
        inline.setName("new.js");
        inline.setHashcode("h5");
        inline.setParts(new String[]{"part1;", "part2;"});
        ResourceParams params = new ResourceParams();
        params.groupName = "grp";

        // The inline spec's parts are joined and cached under its name, and its name is appended
        // to the group's file list.
        Map<String, String> result = cache.collectParams(params, new ResourceSpec[]{inline}, false);

        // The parts are joined in array order with nothing added between them.
        assertEquals("part1;part2;", result.get("new.js"));
        assertEquals("h5", cache.getCacheItem("new.js").filePath);
        // The new file goes after the files the group already had, not in front of them.
        assertEquals(Arrays.asList("old.js", "new.js"), Arrays.asList(cache.getGroupFiles("grp")));
    }

    @Test
    public void leadingCommentLinesAreHeaders() {
        Map<String, String> headers = new HashMap<>();
        // Leading lines that start with // are read as key:value headers and removed from the
        // returned text. "k:v:w" has two colons and is not kept, and the text from the first line
        // that is not a header comes back unchanged.
        assertEquals("code();\n", cache.extractHeaders("//SIGN:abc=\n//k:v:w\n//name:x\ncode();\n", headers));
        assertEquals("abc=", headers.get("SIGN"));
        assertEquals("x", headers.get("name"));
        assertFalse(headers.containsKey("k"));
    }

    @Test
    public void resourceBytesAreStoredUnderTheirId() throws InterruptedException {
        assertFalse(cache.existsInStore("https://cdn.example/lib.js"));
        cache.saveBytes("https://cdn.example/lib.js", new byte[]{1, 2});
        // The bytes are also written in the background, so this polls up to 300 times at 10 ms.
        for (int i = 0; i < 300 && !cache.existsInStore("https://cdn.example/lib.js"); i++) {
            Thread.sleep(10);
        }
        assertTrue(cache.existsInStore("https://cdn.example/lib.js"));
        // An empty id never reports as stored.
        assertFalse(cache.existsInStore(""));
    }
}
