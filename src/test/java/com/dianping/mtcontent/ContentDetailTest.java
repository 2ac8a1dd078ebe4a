package com.dianping.mtcontent;

import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.dianping.picassobox.PicassoBoxTest;
import com.dianping.picassoclient.PicassoClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import java.lang.reflect.Field;

import servers.PicassoBundleServer;

/** The content detail screen runs the page its link names in its own fragment, with the link's values. */
@RunWith(RobolectricTestRunner.class)
public class ContentDetailTest {
    private PicassoBundleServer server;

    @Before
    public void setUp() throws Exception {
        ShadowChoreographer.setPaused(true);
        server = new PicassoBundleServer();
        com.dianping.ApiHostConfig.getInstance().setHost("mapi.service.example", server.base());
        com.dianping.ApiHostConfig.getInstance().setHost("storage.example", server.base());
        Field initialized = com.dianping.cache.CacheManager.class.getDeclaredField("initialized");
        initialized.setAccessible(true);
        initialized.set(null, false);
        com.dianping.cache.CacheManager.init(RuntimeEnvironment.getApplication());
        PicassoClient.getInstance().init(RuntimeEnvironment.getApplication());
        PicassoClient.getInstance().firstRequest = true;
    }

    @After
    public void tearDown() throws Exception {
        PicassoBoxTest.waitFor(() -> !server.queries.isEmpty());
        Thread.sleep(300);
        com.dianping.cache.CacheManager.getInstance().clear("picasso", true, false);
        PicassoClient.getInstance().pendingRequests.clear();
        com.dianping.ApiHostConfig.getInstance().setHost("mapi.service.example", null);
        com.dianping.ApiHostConfig.getInstance().setHost("storage.example", null);
        server.stop();
    }

    @Test
    public void detailLinkShowsTheFeedPage() throws Exception {
        PicassoBoxTest.cache("MTZP-Picasso/Feed-bundle.js", "Picasso.controller({ layout: function () {"
                + " return { type: 'text', width: 300, height: 40, text: 'Feed ' + this.initData.mainid }; } });");
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("jobapp://jobs.shop.example/content?picassoid=MTZP-Picasso/Feed-bundle.js&mainid=9&type=37"));
        ActivityController<ContentDetailActivity> controller = Robolectric.buildActivity(ContentDetailActivity.class, intent).setup();
        ContentDetailActivity activity = controller.get();
        PicassoBoxTest.waitFor(() -> activity.getContentFragment().getView() != null
                && PicassoBoxTest.findText(activity.getContentFragment().getView(), "Feed 9") != null);

        View page = activity.getContentFragment().getView();
        assertNotNull(PicassoBoxTest.findText(page, "Feed 9"));
        controller.pause().stop().destroy();
    }
}
