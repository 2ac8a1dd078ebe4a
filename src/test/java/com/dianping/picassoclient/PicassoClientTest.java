package com.dianping.picassoclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dianping.picassocache.CacheItem;
import com.dianping.picassocache.PicassoCache;
import com.dianping.picassoclient.model.PicassoJsResult;
import com.dianping.picassoclient.model.PicassoUpdateRequest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;

import rx.functions.Action1;
import servers.PicassoBundleServer;

/**
 * Page scripts come from the cache at once while an update request for them goes to the script
 * service; scripts the cache lacks are fetched from it, and only scripts carrying the product's
 * signature are kept.
 */
@RunWith(RobolectricTestRunner.class)
public class PicassoClientTest {
    private PicassoBundleServer server;
    private final PicassoClient client = PicassoClient.getInstance();

    @Before
    public void setUp() throws Exception {
        server = new PicassoBundleServer();
        com.dianping.ApiHostConfig.getInstance().setHost("mapi.service.example", server.base());
        com.dianping.ApiHostConfig.getInstance().setHost("storage.example", server.base());
        // the cache keeps the folders of the first app it was started with; point it at this one
        java.lang.reflect.Field initialized = com.dianping.cache.CacheManager.class.getDeclaredField("initialized");
        initialized.setAccessible(true);
        initialized.set(null, false);
        com.dianping.cache.CacheManager.init(RuntimeEnvironment.getApplication());
        client.init(RuntimeEnvironment.getApplication());
        com.dianping.cache.CacheManager.getInstance().clear("picasso", true, false);
        com.dianping.cache.CacheManager.getInstance().clear("picasso_group_new", true, false);
        client.firstRequest = true;
    }

    @After
    public void tearDown() {
        com.dianping.ApiHostConfig.getInstance().setHost("mapi.service.example", null);
        com.dianping.ApiHostConfig.getInstance().setHost("storage.example", null);
        server.stop();
    }

    private static void cache(String name, String hash, String content) {
        CacheItem item = new CacheItem();
        item.key = name;
        item.filePath = hash;
        item.md5 = content;
        item.url = "1700000000000";
        PicassoCache.instance.saveCacheItem(item);
    }

    private static PicassoJsResult get(PicassoUpdateRequest request) throws InterruptedException {
        final PicassoJsResult[] out = new PicassoJsResult[1];
        final Throwable[] error = new Throwable[1];
        PicassoClient.getInstance().getPicassoJs(request).subscribe(new Action1<PicassoJsResult>() {
            @Override
            public void call(PicassoJsResult result) {
                out[0] = result;
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                error[0] = throwable;
            }
        });
        for (int i = 0; i < 500 && out[0] == null && error[0] == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        if (error[0] != null) {
            throw new AssertionError(error[0]);
        }
        return out[0];
    }

    @Test
    public void cachedScriptIsAnsweredAtOnceAndItsUpdateRequestIsSent() throws Exception {
        cache("MTZP-Picasso/Home-bundle.js", "h1", "home();");
        server.deleteScript("MTZP-Picasso/Home-bundle.js", "h1");

        PicassoJsResult result = get(new PicassoUpdateRequest(null, "MTZP-Picasso/Home-bundle.js", null));

        assertEquals(201, result.code);
        assertEquals("home();", result.jsContents.get("MTZP-Picasso/Home-bundle.js"));
        assertEquals("h1", result.jsHashes.get("MTZP-Picasso/Home-bundle.js"));
        // the first request after start is sent at once, naming the cached version
        for (int i = 0; i < 500 && client.cache.getCacheItem("MTZP-Picasso/Home-bundle.js") != null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        JSONObject js = new JSONArray(server.queries.get(0)).getJSONObject(0).getJSONArray("jslist").getJSONObject(0);
        assertEquals("MTZP-Picasso/Home-bundle.js", js.getString("name"));
        assertEquals("h1", js.getString("version"));
        // the service listed that version for deletion
        assertNull(client.cache.getCacheItem("MTZP-Picasso/Home-bundle.js"));
    }

    @Test
    public void missingScriptIsFetchedButNotKeptWithoutTheProductSignature() throws Exception {
        server.putScript("MTZP-Picasso/Chat-bundle.js", "h2", "chat();", "1700000000001");
        server.putGroup("MTZP", "MTZP-Picasso/Chat-bundle.js");

        PicassoJsResult result = get(new PicassoUpdateRequest(null, null, Arrays.asList("MTZP-Picasso/Chat-bundle.js")));

        assertNotNull(result);
        assertEquals(200, result.code);
        assertEquals(Arrays.asList("MTZP-Picasso/Chat-bundle.js"), server.downloads);
        assertEquals("h2", result.jsHashes.get("MTZP-Picasso/Chat-bundle.js"));
        assertEquals("", result.jsContents.get("MTZP-Picasso/Chat-bundle.js"));
        assertNull(client.cache.getCacheItem("MTZP-Picasso/Chat-bundle.js"));

        final boolean[] loaded = new boolean[1];
        client.loadJsList(Arrays.asList(new PicassoUpdateRequest("MTZP", null, null)), false).subscribe(new Action1<Object>() {
            @Override
            public void call(Object cdnDo) {
                loaded[0] = true;
            }
        });
        for (int i = 0; i < 500 && !loaded[0]; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertEquals(Arrays.asList("MTZP-Picasso/Chat-bundle.js"), Arrays.asList(client.cache.getGroupFiles("MTZP")));
        assertTrue(new JSONArray(server.queries.get(1)).getJSONObject(0).getString("group").equals("MTZP"));
    }
}
