package com.dianping.picassomodule;

import static com.dianping.picassocontroller.vc.PicassoVcListenerTest.waitFor;

import com.dianping.picassocache.CacheItem;
import com.dianping.picassocache.PicassoCache;
import com.dianping.picassoclient.PicassoClient;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import servers.PicassoBundleServer;

/** The script service (its stand-in on loopback) and the script cache that module pages take their scripts from. */
public class ScriptService {
    public final PicassoBundleServer server = new PicassoBundleServer();

    public ScriptService() throws Exception {
        com.dianping.ApiHostConfig.getInstance().setHost("mapi.service.example", server.base());
        com.dianping.ApiHostConfig.getInstance().setHost("storage.example", server.base());
        Field initialized = com.dianping.cache.CacheManager.class.getDeclaredField("initialized");
        initialized.setAccessible(true);
        initialized.set(null, false);
        com.dianping.cache.CacheManager.init(RuntimeEnvironment.getApplication());
        PicassoClient.getInstance().init(RuntimeEnvironment.getApplication());
        PicassoClient.getInstance().firstRequest = true;
    }

    /** Once the client's update request is answered: empties the script cache and stops the service. */
    public void stop() throws Exception {
        waitFor(() -> !server.queries.isEmpty());
        Thread.sleep(300);
        com.dianping.cache.CacheManager.getInstance().clear("picasso", true, false);
        com.dianping.cache.CacheManager.getInstance().clear("picasso_group_new", true, false);
        com.dianping.ApiHostConfig.getInstance().setHost("mapi.service.example", null);
        com.dianping.ApiHostConfig.getInstance().setHost("storage.example", null);
        server.stop();
    }

    /** Puts a script in the script cache (the service's copies need the product's signature). */
    public static void cache(String name, String content) {
        CacheItem item = new CacheItem();
        item.key = name;
        item.filePath = "v1";
        item.md5 = content;
        item.url = "1700000000000";
        PicassoCache.instance.saveCacheItem(item);
    }
}
