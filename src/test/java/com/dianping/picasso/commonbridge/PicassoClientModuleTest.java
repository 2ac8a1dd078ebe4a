package com.dianping.picasso.commonbridge;

import static com.dianping.picassocontroller.vc.PicassoVcListenerTest.waitFor;

import android.app.Activity;

import com.dianping.jscore.model.JSONBuilder;
import com.dianping.picassocache.CacheItem;
import com.dianping.picassocache.PicassoCache;
import com.dianping.picassoclient.PicassoClient;
import com.dianping.picassocontroller.vc.PicassoVcListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import servers.PicassoBundleServer;

/** A page script asks the "picassoClient" bridge for another module's script. */
@RunWith(RobolectricTestRunner.class)
public class PicassoClientModuleTest {

    @Test
    public void scriptGetsAModuleScript() throws Exception {
        final PicassoBundleServer server = new PicassoBundleServer();
        try {
            com.dianping.ApiHostConfig.getInstance().setHost("mapi.service.example", server.base());
            java.lang.reflect.Field initialized = com.dianping.cache.CacheManager.class.getDeclaredField("initialized");
            initialized.setAccessible(true);
            initialized.set(null, false);
            com.dianping.cache.CacheManager.init(RuntimeEnvironment.getApplication());
            PicassoClient.getInstance().init(RuntimeEnvironment.getApplication());
            // the first request after start is sent at once (later ones are gathered)
            PicassoClient.getInstance().firstRequest = true;
            CacheItem item = new CacheItem();
            item.key = "MTZP-Picasso/Card-bundle.js";
            item.filePath = "c1";
            item.md5 = "card();";
            item.url = "1700000000000";
            PicassoCache.instance.saveCacheItem(item);

            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            final PicassoVcListener vc = new PicassoVcListener(activity, "Picasso.controller({ got: '',\n"
                    + "  load: function () { var self = this; Picasso.call('picassoClient', 'getPicassoJs', { moduleName: 'MTZP-Picasso/Card-bundle.js' },"
                    + " function (d) { self.got = d['MTZP-Picasso/Card-bundle.js']; }); },\n"
                    + "  got_: function () { return this.got; } });",
                    new JSONBuilder().toJSONObject(), new JSONBuilder().toJSONObject());
            vc.onLoad();
            vc.callControllerMethod("load");
            waitFor(() -> "\"card();\"".equals(vc.syncCallControllerMethod("got_")));
            // the update request for the cached script reaches the service
            waitFor(() -> !server.queries.isEmpty());
            vc.onDestroy();
        } finally {
            com.dianping.ApiHostConfig.getInstance().setHost("mapi.service.example", null);
            server.stop();
        }
    }
}
