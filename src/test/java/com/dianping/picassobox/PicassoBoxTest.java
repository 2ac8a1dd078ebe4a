package com.dianping.picassobox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calmeren.mtzp.activity.MTZPPicassoBoxActivity;
import com.calmeren.mtzp.init.ZPApplication;
import com.dianping.picassocache.CacheItem;
import com.dianping.picassocache.PicassoCache;
import com.dianping.picassoclient.PicassoClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import servers.PicassoBundleServer;

/** The app's box screen opens the page its link names: the page script comes through the script client and is shown. */
@RunWith(RobolectricTestRunner.class)
public class PicassoBoxTest {
    private PicassoBundleServer server;

    @Before
    public void setUp() throws Exception {
        server = new PicassoBundleServer();
        com.dianping.a.a().setHost("mapi.service.example", server.base());
        com.dianping.a.a().setHost("storage.example", server.base());
        Field initialized = com.dianping.cache.CacheManager.class.getDeclaredField("initialized");
        initialized.setAccessible(true);
        initialized.set(null, false);
        com.dianping.cache.CacheManager.init(RuntimeEnvironment.getApplication());
        PicassoClient.getInstance().init(RuntimeEnvironment.getApplication());
        PicassoClient.getInstance().firstRequest = true;
    }

    @After
    public void tearDown() throws Exception {
        waitFor(() -> !server.queries.isEmpty());
        Thread.sleep(300);
        com.dianping.cache.CacheManager.getInstance().clear("picasso", true, false);
        com.dianping.a.a().setHost("mapi.service.example", null);
        com.dianping.a.a().setHost("storage.example", null);
        server.stop();
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500 && !condition.call(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
    }

    static TextView findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void boxLinkShowsThePageScript() throws Exception {
        // the service's copies need the product's signature: the page is in the script cache
        CacheItem item = new CacheItem();
        item.key = "MTZP-Picasso/Home-bundle.js";
        item.filePath = "h1";
        item.md5 = "Picasso.controller({ layout: function () {"
                + " return { type: 'text', width: 300, height: 40, text: 'Hello ' + this.initData.who }; } });";
        item.url = "1700000000000";
        PicassoCache.instance.saveCacheItem(item);

        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("jobapp://jobs.shop.example/picassobox?picassoid=MTZP-Picasso/Home-bundle.js&who=box"));
        intent.setPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(MTZPPicassoBoxActivity.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        int boxes = ZPApplication.picassoBoxCount;

        ActivityController<MTZPPicassoBoxActivity> controller = Robolectric.buildActivity(MTZPPicassoBoxActivity.class, intent).setup();
        View root = controller.get().getWindow().getDecorView();
        waitFor(() -> findText(root, "Hello box") != null);

        assertNotNull(findText(root, "Hello box"));
        assertEquals(boxes + 1, ZPApplication.picassoBoxCount);
        controller.pause().stop().destroy();
        assertEquals(boxes, ZPApplication.picassoBoxCount);
    }
}
